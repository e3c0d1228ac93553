/*
 * Keeps one eagerly created holder and a proxy wrapper in static fields. Every caller of
 * getProxyWrapper sees the same wrapper. It is null until setProxyWrapper has run.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;

public class ApiHolder {

    private static ApiHolder instance = new ApiHolder();
    private static SPNativeApiProxyWrapper proxyWrapper;

    private ApiApplication apiApplication;

    public static ApiHolder getInstance() {
        return instance;
    }

    public static void setProxyWrapper(SPNativeApiProxyWrapper proxyWrapper) {
        ApiHolder.proxyWrapper = proxyWrapper;
    }

    public void setApiApplication(ApiApplication apiApplication) {
        this.apiApplication = apiApplication;
    }

    public SPNativeApiProxyWrapper getProxyWrapper() {
        return proxyWrapper;
    }
}
