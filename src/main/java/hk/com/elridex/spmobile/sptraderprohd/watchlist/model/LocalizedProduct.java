/*
 * Holds one product's names in several languages along with its trading attributes, and picks
 * which name to show for a given Language. Setters fill the fields, and localize then writes
 * displayName. Until localize or setDisplayName runs, getDisplayName returns null.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.model;

import hk.com.elridex.spapi.common.Language;

import org.apache.commons.lang3.StringUtils;

/**
 * language switching capability
 */
public class LocalizedProduct {

    private int rank;
    private String name;

    private String nameEn;
    private String nameTc;
    private String nameSc;
    private String sortName;
    private int decimals;
    private int precision;
    /**
     * Written only by localize or setDisplayName; it is never derived from name.
     */
    private String displayName;
    /**
     * active and hidden are separate flags, and both stay false until set.
     */
    private boolean active;
    private String marketCode;
    private String currency;
    private String tickTable;
    private int lotSize;
    private boolean hidden;
    private String parentId;

    public String getName() {
        return name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Picks a name according to the language case, then falls back to nameTc when the chosen name
     * is null or empty, since StringUtils.isEmpty treats both the same. A Language value with no
     * case keeps whatever displayName held before, and the fallback applies to that value too. A
     * null language throws NullPointerException at the switch.
     */
    public void localize(Language language) {
        switch (language) {
            case ENG: {
                setDisplayName(getNameTc());
                break;
            }
            case TCHI: {
                setDisplayName(getNameSc());
                break;
            }
            case SCHI: {
                setDisplayName(getSortName());
                break;
            }
        }
        // If nameTc is also null or empty, displayName ends up as that same null or empty value.
        if (StringUtils.isEmpty(getDisplayName())) {
            setDisplayName(getNameTc());
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getNameTc() {
        return nameTc;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setNameTc(String nameTc) {
        this.nameTc = nameTc;
    }

    public String getNameSc() {
        return nameSc;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }

    public void setNameSc(String nameSc) {
        this.nameSc = nameSc;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public boolean isActive() {
        return active;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setTickTable(String tickTable) {
        this.tickTable = tickTable;
    }

    public int getLotSize() {
        return lotSize;
    }

    public boolean isHidden() {
        return hidden;
    }
}
