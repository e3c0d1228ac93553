package hk.com.elridex.spcore.spmessage.tserver;

/**
 * The systems the user can switch to; each list holds one entry per system, separated by ';'.
 * Filled by the native library.
 */
public class SwitchSystemUserListPushMessage {

    private int systemCount;
    private String systemIdList;
    private String userIdList;
    private String displaySubnameList;
    private String displaySubname1List;
    private String displaySubname2List;

    public String getDisplaySubname1List() {
        return displaySubname1List;
    }

    public String getDisplaySubname2List() {
        return displaySubname2List;
    }

    public String getDisplaySubnameList() {
        return displaySubnameList;
    }

    public int getSystemCount() {
        return systemCount;
    }

    public String getSystemIdList() {
        return systemIdList;
    }

    public String getUserIdList() {
        return userIdList;
    }
}
