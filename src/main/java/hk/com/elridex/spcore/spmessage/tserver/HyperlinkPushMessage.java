package hk.com.elridex.spcore.spmessage.tserver;

/**
 * A web link of the system; webId is a WebId value, and an empty url ends a list. Filled by the
 * native library.
 */
public class HyperlinkPushMessage {

    private int webId;
    private String url;

    public String getUrl() {
        return url;
    }

    public int getWebId() {
        return webId;
    }
}
