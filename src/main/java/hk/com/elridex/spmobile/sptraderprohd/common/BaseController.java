/*
 * Base class for controllers that drive a popup's content. PopupPanel calls onClick2 with the
 * newly inflated view before showing it, init after showing it, and release when hiding it. Each
 * instance shares the host activity, its application and the process-wide API wrapper taken from
 * ApiHolder.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.view.View;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.ApiHolder;

abstract public class BaseController {
     protected BaseActivity host;
     protected PopupPanel popup;
     protected Language apiProxy;
     protected SPNativeApiProxyWrapper apiWrapper;
     protected ApiApplication application;

    abstract public void init();
    abstract public void onClick2(View view);
    public void setPopup(PopupPanel p) { popup = p; }

    public BaseController(BaseActivity host) {
        this.host = host;
        this.application = (ApiApplication) host.getApplication();
        // ApiHolder must already hold a wrapper here, because getLanguage is called on it straight
        // away.
        this.apiWrapper = ApiHolder.getInstance().getProxyWrapper();
        this.apiProxy = this.apiWrapper.getLanguage();
    }

   abstract public void release();
    public PopupPanel getPopup() {
        return popup;
    }
    public BaseActivity getHost() {
        return this.host;
    }
}
