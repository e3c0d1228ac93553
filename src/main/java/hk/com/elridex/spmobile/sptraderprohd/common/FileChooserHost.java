/*
 * Contract for a file-chooser host: it launches the chooser through the package manager and
 * startActivityForResult, and stores the camera path, captured image URI and pending callbacks
 * that the result handling reads back.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;

public interface FileChooserHost {

	PackageManager getPackageManager();

	void startActivityForResult(Intent intent, int code);

	String getCameraPhotoPath();

	ValueCallback<Uri[]> getFilePathCallback();

	void setFilePathCallback(ValueCallback<Uri[]> filePathCallback);

	void setCameraPhotoPath(String cameraPhotoPath);

	void setCapturedImageURI(Uri capturedImageURI);

	void setUploadMessage(ValueCallback<Uri> uploadMessage);

}
