/*
 * Collects watchlist entries and keeps two lookup indexes in step with them. addEntry records
 * every bid and ask item code for hasCode, and maps each entry's price for getEntryByPrice. Only
 * addEntry fills the indexes, so entries added through the list returned by getEntries stay
 * unindexed.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchlistGroup {

    private String id;
    private String name;
    private int sortOrder;
    /**
     * count and limit are set on their own and are never checked against the number of entries.
     */
    private int count;
    private int limit;

    private List<WatchlistEntry> entries = new ArrayList<>();

    // codes of the bid and ask items of all entries
    private Map<String, Boolean> codeIndex = new HashMap<>();
    /**
     * Keyed by the boxed price, so a second entry at the same price replaces the first in this
     * map, while both stay in entries.
     */
    private Map<Double, WatchlistEntry> priceIndex = new HashMap<>();

    public WatchlistEntry getEntryByPrice(double price) {
        return priceIndex.get(price);
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void addEntry(WatchlistEntry entry) {
        entries.add(entry);
        codeIndex.put(entry.getBidItem().getCode(), true);
        codeIndex.put(entry.getAskItem().getCode(), true);

        priceIndex.put(entry.getPrice(), entry);
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<WatchlistEntry> getEntries() {
        return entries;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getCount() {
        return count;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean hasCode(String code) {
        Boolean flag = codeIndex.get(code);
        if (flag == null) {
            return false;
        } else {
            return flag == true;
        }
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getLimit() {
        return limit;
    }
}
