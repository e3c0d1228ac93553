package hk.com.elridex.spmobile.sptraderprohd.watchlist.model;

/**
 * Plain holder; both fields stay null until set.
 */
public class ProductKey {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
