package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.MapListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.WebViewListener;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import org.apache.commons.lang3.StringUtils;

public class SPWebViewClient extends WebViewClient {

    public final String className = getClass().getName();

    private WebViewListener pageListener;
    private MapListener paramListener;
    private ParamParser paramParser;
    private BaseActivity activity;
    private boolean httpOnly;
    private Context context;

    public SPWebViewClient(Context context) {
        this.context = context;
    }

    private void notifyReceiveError(WebView view, int errorCode, String description, Uri uri) {
        if (pageListener!=null) {
            pageListener.onReceiveError(view, errorCode, description, uri);
        }
    }

    private boolean openExternal(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
           return true;
        } catch (Exception e) {
            activity.getHandler().post(new Runnable(){
                @Override
                public void run() {
                    UiHelper.showMessage(context,activity.getLanguageId(),TextRegistry.getText(activity.getLanguageId(), TextKey.INSTALL_RELATED_APP));
                }});
            return false;
        }
    }


    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }


    public void setParamListener(MapListener paramListener) {
        this.paramListener = paramListener;
        paramParser = new ParamParser(paramListener);
    }

    public void setPageListener(WebViewListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setHttpOnly(boolean httpOnly) {
        this.httpOnly = httpOnly;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        SPLog.d(className, "SPWebViewClient, onPageFinished: " + url);
        if (paramParser !=null) {
            paramParser.parseParams(url);
        }
        if (pageListener !=null) {
            pageListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        SPLog.d(className, "SPWebViewClient, onPageStarted: " + url);
        if (pageListener !=null) {
            pageListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        notifyReceiveError(view, errorCode, description, Uri.parse(failingUrl));
    }

    @Override
    public void onReceivedSslError(final WebView view, SslErrorHandler handler, final SslError error) {

        final SslErrorHandler uiHandler = handler;

        activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // every certificate error, including an invalid date, needs the user's consent
                final SslErrorHandler thisHandler = uiHandler;
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                    default:
                        break;
                }

                message += " Do you want to continue anyway?";
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        thisHandler.proceed();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        thisHandler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }});
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        SPLog.d(className, "shouldOverrideUrlLoading");
        String queryString = StringUtils.substringAfter(url, "?");
        if (StringUtils.isNotEmpty(queryString) && StringUtils.contains(queryString, "external=1")) {
            return openExternal(url);
        }

        if (httpOnly) {
            boolean https = StringUtils.startsWith(url, "https://");
            boolean http = StringUtils.startsWith(url, "http://");
            boolean ftp = StringUtils.startsWith(url, "ftp://");

            if (!http && !https && !ftp) {
                return openExternal(url);
            } else if (!StringUtils.contains(url,"appid=8")){
                return openExternal(url);
            }
        } else {
            boolean https = StringUtils.startsWith(url, "https://");
            boolean http = StringUtils.startsWith(url, "http://");
            boolean ftp = StringUtils.startsWith(url, "ftp://");
            if (!http && !https && !ftp) {
                return openExternal(url);
            }
        }

        view.loadUrl(url);
        return true;
    }
}
