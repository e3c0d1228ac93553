/*
 * Base list fragment that gives subclasses the host activity, the application, an API proxy
 * wrapper and the current language data once the activity exists. onActivityCreated resolves these
 * and passes the activity's language to setApiData, which calls the subclass hook onDataChanged
 * only when the instance changes. onResume fetches the activity, application and wrapper again but
 * not the language. getHandler reads the activity field, so it needs one of those callbacks to
 * have run first.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.app.ListFragment;
import android.os.Bundle;
import android.os.Handler;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.ApiHolder;

public abstract class ApiListFragment extends ListFragment {
    public final String className = getClass().getName();
    
    protected Language apiData;
    protected SPNativeApiProxyWrapper apiWrapper;
    protected BaseActivity activity;
    protected boolean refreshPending = false;
    protected ApiApplication app;
    
    protected RateLimiter state = new RateLimiter();

    public abstract void onDataChanged();

    public void setApiData(Language apiData) {
        // Compares by reference, so setting the same Language instance again skips onDataChanged,
        // while a different but equal instance triggers it.
        if (this.apiData!=apiData) {
            this.apiData = apiData;
            onDataChanged();
       }
    }

    public Handler getHandler() {
        return activity.getHandler();
    }

    public Handler getUiHandler() {
        return getHandler();
    }

    public Language getApiData() {
        return apiData;
    }

    public RateLimiter getState() {
        return state;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();
        app = (ApiApplication)this.activity.getApplication();
        setApiData(activity.getApiProxyWrapper().getLanguage());
        apiWrapper = ApiHolder.getInstance().getProxyWrapper();
    }

    @Override
    public void onResume() {
        super.onResume();
        // References are fetched again on each resume so they point at the current activity and at
        // whatever wrapper the holder returns now.
        activity = (BaseActivity) getActivity();
        app = (ApiApplication)this.activity.getApplication();
       apiWrapper = ApiHolder.getInstance().getProxyWrapper();
    }

}
