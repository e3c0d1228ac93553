/*
 * Activity base that holds pending WebView file-chooser callbacks and delivers the picked file or
 * photo to them when the chooser returns. A callback, and a camera path or captured image URI
 * where relevant, must be stored through the setters before the result arrives; otherwise the
 * result goes to the superclass. onActivityResult picks the URI to hand over and then clears the
 * callback, so each callback is answered once. Lollipop and above use request code 1 and the Uri[]
 * callback; KitKat and older use request code 2 and the single-Uri callback.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;

import hk.com.elridex.spmobile.sptraderprohd.callbacks.WebViewListener;

import org.apache.commons.lang3.StringUtils;

public abstract class FileChooserActivity extends BaseActivity implements WebViewListener, FileChooserHost {

	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> filePathCallback;
	private String cameraPhotoPath;
	private Uri capturedImageUri;



	@Override
	public String getCameraPhotoPath() {
		return cameraPhotoPath;
	}

	@Override
	public ValueCallback<Uri[]> getFilePathCallback() {
		return filePathCallback;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode != 1 || filePathCallback == null) {
				super.onActivityResult(requestCode, resultCode, intent);
				return;
			}

			// Stays null unless the result is RESULT_OK, so a cancelled chooser still answers the
			// callback, with null.
			Uri[] results = null;
			if (resultCode == RESULT_OK) {
				// A missing intent or an empty data string is treated as a camera capture: a path
				// stored through setCameraPhotoPath becomes a one-element array, and with no
				// stored path the result stays null.
				if (intent == null || StringUtils.isEmpty(intent.getDataString())) {
					// If there is not data, then we may have taken a photo
					if (cameraPhotoPath != null) {
						results = new Uri[]{Uri.parse(cameraPhotoPath)};
					}
				} else {
					String dataString = intent.getDataString();
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}
			}
			filePathCallback.onReceiveValue(results);
			// Once cleared, a later result for code 1 with no new callback falls through to the
			// superclass.
			filePathCallback = null;
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

			// file chooser result on KitKat and older
			if (requestCode == 2 && uploadMessage!=null) {
				if (requestCode != 2 || uploadMessage == null) {
					return;
				}

				Uri result = null;
				try {
					if (resultCode == RESULT_OK) {

						// With no intent the URI stored through setCapturedImageURI is used;
						// otherwise the chooser's data URI.
						result = intent == null ? capturedImageUri : intent.getData();
					}
				} catch (Exception e) {
					// result stays null
				}

				// Null is delivered when the result is not RESULT_OK or reading the intent threw.
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
				return;
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void setCameraPhotoPath(String cameraPhotoPath) {
		this.cameraPhotoPath = cameraPhotoPath;
	}

	public void setCapturedImageURI(Uri capturedImageURI) {
		this.capturedImageUri = capturedImageURI;
	}

	public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
		this.filePathCallback = filePathCallback;
	}

	public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		this.uploadMessage = uploadMessage;
	}
}
