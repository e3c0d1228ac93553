package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens the system file picker for a page's file input; the host activity hands the picked file
 * back to the page in onActivityResult (request code 1).
 */
public class SPWebChromeClient extends WebChromeClient {

    private final FileChooserHost host;

    public SPWebChromeClient(FileChooserHost host) {
        this.host = host;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        host.setFilePathCallback(filePathCallback);
        host.setCameraPhotoPath(null);

        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("*/*");
        host.startActivityForResult(Intent.createChooser(contentIntent, null), 1);
        return true;
    }
}
