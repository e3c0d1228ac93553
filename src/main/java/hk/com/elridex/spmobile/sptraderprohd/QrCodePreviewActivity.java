/*
 * Opens a camera scan screen whose fragment reports back here, and turns the outcome into an
 * activity result for the caller. A decoded code returns RESULT_OK with the text under
 * "QrCodeData"; an invalid code returns RESULT_CANCELED with a localized message under
 * "ErrorMessage"; either way the activity then finishes.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.barcode.BarcodeListener;
import hk.com.elridex.spmobile.sptraderprohd.common.ToolbarActivity;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

/**
 * a wrapper of {@link QrCodePreviewFragment}
 */
public class QrCodePreviewActivity extends ToolbarActivity implements BarcodeListener {
    private QrCodePreviewFragment fragment;

    @Override
    public void refreshLabel() {
    }

    @Override
    public void onCancel() {
        // The message is resolved with this activity's languageId, so the caller receives
        // ready-to-show text.
        String strError = TextRegistry.getText(this.languageId, TextKey.INVALID_QR_CODE_MESSAGE);
        Intent intent = new Intent();
        intent.putExtra("ErrorMessage", strError);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * barcode scan result
     */
    @Override
    public void onResult(String message) {
        Intent intent = new Intent();
        intent.putExtra("QrCodeData", message);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodepreview);

        FragmentManager fragmentManager = getSupportFragmentManager();
        this.fragment =
                (QrCodePreviewFragment) fragmentManager.findFragmentById(R.id.qrcodeView);
        // The fragment comes from the inflated layout; registering this activity as its listener
        // here is what routes its scan results to onResult and onCancel.
        this.fragment.setListener(this);
        this.initToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(TextRegistry.getText(this.languageId, TextKey.IMPORT_PROFILE));
    }
}
