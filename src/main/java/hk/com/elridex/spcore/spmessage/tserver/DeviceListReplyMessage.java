package hk.com.elridex.spcore.spmessage.tserver;

/**
 * The devices authenticated for the user; each list holds one entry per device, separated by ';'.
 * Filled by the native library.
 */
public class DeviceListReplyMessage {

    private String serialNoList;
    private String deviceInfoList;

    public String getDeviceInfoList() {
        return deviceInfoList;
    }

    public String getSerialNoList() {
        return serialNoList;
    }
}
