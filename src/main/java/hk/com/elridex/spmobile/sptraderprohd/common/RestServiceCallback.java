/*
 * Base for REST callbacks that routes every outcome to one of two hooks:
 * onRestServiceResponseSuccess or onRestServiceFailure. If a fragment was given, it also shows an
 * error dialog on failure and hides the progress bar. Exceptions thrown by the hooks are logged
 * and never propagate out of the callback.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import hk.com.elridex.spapi.FallbackCallback;
import hk.com.elridex.spapi.util.SPLog;

import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;

public abstract class RestServiceCallback extends FallbackCallback {
    private final String LOG_TAG = getClass().getName();
    /**
     * Stays null with the no-argument constructor; in that case failures are only logged and no UI
     * is touched.
     */
    private BaseFragment fragment;

    public RestServiceCallback(BaseFragment fragment){
        this.fragment = fragment;
    }

    public RestServiceCallback() {
        super();
    }

    /**
     * Default no-op. The exception argument is null when the failure is a non-success HTTP status
     * or an exception in the success handler.
     */
    public void onRestServiceFailure(Call call, IOException e){}
    public abstract void onRestServiceResponseSuccess(Call call, Response response)
        throws IOException, JSONException;

    @Override
    public void onSPFailure(final Call call, IOException e) {
        if(this.fragment != null) {
            this.fragment.showDialog(TextRegistry.getText(this.fragment.getLanguageId(), TextKey.FAILED_TO_GET_REST_DATA));
            this.fragment.hideProgressBar();
        }
        SPLog.e(LOG_TAG, "RestService Error:", e);
        try {
            this.onRestServiceFailure(call, e);
        } catch (Exception ex) {
            SPLog.e(LOG_TAG, "Exception:", ex);
        }
    }

    @Override
    public void onSPResponse(Call call, Response response) {
        // isSuccessful covers HTTP status codes 200 to 299.
        if (response.isSuccessful()) {
            try {
                // An exception from the success handler, such as bad JSON, is treated as a
                // failure: the dialog is shown and the failure hook is called with a null
                // exception.
                this.onRestServiceResponseSuccess(call, response);
            } catch (Exception ex) {
                if(this.fragment != null) {
                    this.fragment.showDialog(TextRegistry.getText(this.fragment.getLanguageId(), TextKey.FAILED_TO_GET_REST_DATA));
                }
                SPLog.e(LOG_TAG, "Exception:", ex);
                try {
                    this.onRestServiceFailure(call, null);
                } catch (Exception e) {
                    SPLog.e(LOG_TAG, "Exception:", e);
                }
            }
        } else {
            // Non-success status: the dialog is shown and the failure hook is called without an
            // exception.
            if(this.fragment != null) {
                this.fragment.showDialog(TextRegistry.getText(this.fragment.getLanguageId(), TextKey.FAILED_TO_GET_REST_DATA));
            }
            try {
                this.onRestServiceFailure(call, null);
            } catch (Exception e) {
                SPLog.e(LOG_TAG, "Exception:", e);
            }
        }

        // The progress bar is hidden on every response path, after the hooks have run.
        if(this.fragment != null) {
            this.fragment.hideProgressBar();
        }
        try {
            // The body is closed only after the hooks return, so it must be read inside
            // onRestServiceResponseSuccess; a null body is caught and logged.
            response.body().close();
        } catch (Exception ex) {
            SPLog.e(LOG_TAG, "Exception:", ex);
        }
    }
}
