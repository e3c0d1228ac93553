package hk.com.elridex.spapi.profile;

/**
 * Receives the results of CloudSpeedTest.runSpeedTest, one call per tested base URL.
 */
public interface CloudSpeedTestListener {

    void onSpeedTestFirstResponseReceived(String baseUrl, long ms);

    void onSpeedTestResponseReceived(String baseUrl, long ms);

    void onSpeedTestRequestTimeout(String baseUrl, long ms);

    void onSpeedTestRequestError(String baseUrl, long ms);

    void onAllFailed();
}
