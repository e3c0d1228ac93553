/*
 * Hosts an SPWebViewFragment inside a toolbar activity and sets it up from intent extras read in
 * onCreate and onResume. Closing either finishes the activity or launches the main activity. As
 * the file chooser host, it keeps the pending upload callbacks and camera paths passed in through
 * its setters, and onActivityResult hands the chosen URI to the matching callback and then clears
 * it. The back key steps through the web history before it closes anything. When a page finishes
 * loading, its title can be copied to the action bar.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import org.apache.commons.lang3.StringUtils;

import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.WebViewListener;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class SPWebViewActivity extends ToolbarActivity implements FileChooserHost, WebViewListener {
    private SPWebViewFragment webViewFragment;
    /**
     * Set in onResume from the "ShouldLaunchMain" extra; when true, closing launches the main
     * activity instead of only finishing this one.
     */
    private boolean shouldLaunchMain = false;
    /**
     * Set in onResume from the "FollowWebViewTitle" extra; when true, onPageFinished copies each
     * loaded page's title into the action bar.
     */
    private boolean followWebViewTitle = false;
    /**
     * Pending multi-URI callback handled on Lollipop and later; it is nulled after one delivery so
     * it never fires twice.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Pending single-URI callback handled on KitKat and earlier; it follows the same one-shot rule
     * as filePathCallback.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Used on older versions when the result intent is null, which means the pick came from a
     * camera capture.
     */
    private Uri capturedImageURI;
    /**
     * Used on Lollipop and later when the result carries no data string; parsed into the single
     * result URI.
     */
    private String cameraPhotoPath;

    /**
     * Shared by the back key and the Done menu item, so both close the activity the same way.
     */
    private void closeActivity() {
        if (shouldLaunchMain)
            launchMainActivity(true);
        else
            finish();
    }

    @Override
    public String getCameraPhotoPath() {
        return cameraPhotoPath;
    }

    public Uri getCapturedImageURI() {
        return capturedImageURI;
    }

    @Override
    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only request code 1 with a pending callback is handled here; every other result goes
            // to the superclass.
            if (requestCode != 1 || filePathCallback == null)
                super.onActivityResult(requestCode, resultCode, intent);
            else {
                // Stays null when the user cancels or no URI is found, and null is still delivered
                // so the pending request completes.
                Uri[] results = null;
                // Check that the response is a good one
                if (resultCode == RESULT_OK)
                    if (intent == null || StringUtils.isEmpty(intent.getDataString())) {
                        // If there is not data, then we may have taken a photo
                        if (cameraPhotoPath != null)
                            results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                // Clearing the callback right after delivery prevents a second onReceiveValue on a
                // later result.
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // On older versions only request code 2 with a pending uploadMessage is handled; other
            // results go to the superclass.
            if (requestCode == 2 && uploadMessage != null) {
                if (requestCode == 2) {
                    if (uploadMessage == null)
                        return;
                    Uri result = null;
                    try {
                        if (resultCode == RESULT_OK) {
                            // A null intent means a camera capture, so the stored capturedImageURI
                            // is used; otherwise the picked data URI is used.
                            result = intent == null ? capturedImageURI : intent.getData();
                        }
                    } catch (Exception e) {
                    }
                    // Any exception above leaves result null, and null is still delivered before
                    // the callback is cleared.
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            } else
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this check comes
        // first.
        if (getIntent().hasExtra("FullScreen")) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_webview);
        initToolbar();
        // The toolbar is initialised first and then hidden, so the full-screen mode still has a
        // toolbar object.
        if (getIntent().hasExtra("FullScreen"))
            hideToolbar();
        // The fragment must be declared in activity_webview under R.id.webView; otherwise the cast
        // or the calls below fail.
        webViewFragment = (SPWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webView);
        webViewFragment.setFinishOnClose(true);
        webViewFragment.setWebViewListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dialog, menu);
        MenuItem item = menu.findItem(R.id.action_done);
        item.setTitle(TextRegistry.getText(languageId, TextKey.CLOSE));
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through the web history; only when there is no history does it close
        // the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webViewFragment.getWebView().canGoBack()) {
            webViewFragment.getWebView().goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK)
            closeActivity();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done)
            closeActivity();
        // Returns false even after handling Done.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (followWebViewTitle) {
            String currentTitle = view.getTitle();
            getSupportActionBar().setTitle(currentTitle);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public void onReceiveError(WebView view, int errorCode, String description, Uri failingUrl) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flag extras are read and then removed, so a later onResume with the same intent sets
        // both flags back to false; Title is kept and reapplied on each resume.
        Intent intent = getIntent();
        if (intent.hasExtra("Title")) {
            String title = intent.getExtras().getString("Title");
            if (StringUtils.isNotEmpty(title))
                getSupportActionBar().setTitle(title);
        }
        if (intent.hasExtra("ShouldLaunchMain")) {
            shouldLaunchMain = true;
            intent.removeExtra("ShouldLaunchMain");
        } else
            shouldLaunchMain = false;
        if (intent.hasExtra("FollowWebViewTitle")) {
            followWebViewTitle = true;
            intent.removeExtra("FollowWebViewTitle");
        } else
            followWebViewTitle = false;
        if (intent.hasExtra("VerifyPermission")) {
            // The permission check runs only on the first resume, because the extra is removed
            // right after.
            apiApplication.hasCameraAndStoragePermissions(this);
            intent.removeExtra("VerifyPermission");
        }
    }

    @Override
    public void onToggleView(WebView webView, boolean visible) {
    }

    @Override
    public void onWebViewChangeLanguage(Language language) {
    }

    @Override
    public void refreshLabel() {
    }

    @Override
    public void setCameraPhotoPath(String cameraPhotoPath) {
        // Stored here so that onActivityResult can fall back to this path when the result has no
        // data.
        this.cameraPhotoPath = cameraPhotoPath;
    }

    @Override
    public void setCapturedImageURI(Uri capturedImageURI) {
        this.capturedImageURI = capturedImageURI;
    }

    @Override
    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    @Override
    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    @Override
    public void showAboutUsTab() {
    }

    @Override
    public void showAccountOpeningTab() {
    }

    @Override
    public void showQuotesTab() {
    }
}
