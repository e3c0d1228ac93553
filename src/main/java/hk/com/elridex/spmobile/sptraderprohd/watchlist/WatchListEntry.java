/*
 * Mutable holder for one watch list entry: code, name, description, group type, and three lists of
 * named string values for details, tags and options. The lists start empty rather than null.
 * reset() empties them in place and nulls the other fields, so one instance can be refilled.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistGroup;

import java.util.ArrayList;
import java.util.List;

public class WatchListEntry {
    private String code;
    private String name;
    private String description;
    private WatchlistGroup type;
    /**
     * The setters store the given list itself, so a later reset() also empties a list the caller
     * passed in. reset() needs all three lists to be non-null.
     */
    private List<NamedValue<String>> details = new ArrayList<>();
    private List<NamedValue<String>> tags = new ArrayList<>();
    private List<NamedValue<String>> options = new ArrayList<>();

    public List<NamedValue<String>> getOptions() {
        return options;
    }

    public void setType(WatchlistGroup type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOptions(List<NamedValue<String>> options) {
        this.options = options;
    }

    public List<NamedValue<String>> getDetails() {
        return details;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDetails(List<NamedValue<String>> details) {
        this.details = details;
    }

    public List<NamedValue<String>> getTags() {
        return tags;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTags(List<NamedValue<String>> tags) {
        this.tags = tags;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public WatchlistGroup getType() {
        return type;
    }

    public void reset() {
        details.clear();
        tags.clear();
        options.clear();
        code = null;
        name = null;
        description = null;
        type = null;
    }
}
