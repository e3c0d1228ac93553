package hk.com.elridex.spmobile.sptraderprohd.barcode;

import android.content.Context;
import android.media.Image;
import android.util.Log;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import hk.com.elridex.spmobile.sptraderprohd.common.vision.FrameAnalyzer;
import hk.com.elridex.spmobile.sptraderprohd.common.vision.GraphicOverlay;

import java.util.List;

/**
 * Looks for QR codes in the camera frames with ML Kit's barcode scanner, outlines each code found
 * on the overlay and reports the first one to the listener, once: its text through onResult, or
 * onCancel when the code holds no readable text.
 */
public class QrCodeAnalyzer implements FrameAnalyzer {
    private static final String TAG = "QrCodeAnalyzer";

    private final BarcodeScanner scanner;
    private final BarcodeListener listener;
    private boolean stopped;
    private boolean reported;

    public QrCodeAnalyzer(Context context, BarcodeListener listener) {
        this.listener = listener;
        this.scanner = BarcodeScanning.getClient(
                new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build());
    }

    /**
     * The frame is closed when the scan finishes. A frame without image data is closed at once
     * and reported as an invalid argument.
     */
    @Override
    public void process(final ImageProxy image, final GraphicOverlay graphicOverlay) throws MlKitException {
        if (stopped || reported) {
            image.close();
            return;
        }
        Image mediaImage = image.getImage();
        if (mediaImage == null) {
            image.close();
            throw new MlKitException("The camera frame holds no image", MlKitException.INVALID_ARGUMENT);
        }
        InputImage inputImage = InputImage.fromMediaImage(mediaImage, image.getImageInfo().getRotationDegrees());
        scanner.process(inputImage)
                .addOnSuccessListener(barcodes -> onBarcodes(barcodes, graphicOverlay))
                .addOnFailureListener(e -> Log.e(TAG, "Barcode detection failed", e))
                .addOnCompleteListener(task -> image.close());
    }

    private void onBarcodes(List<Barcode> barcodes, GraphicOverlay graphicOverlay) {
        graphicOverlay.clear();
        for (Barcode barcode : barcodes) {
            graphicOverlay.add(new BarcodeGraphic(graphicOverlay, barcode));
        }
        graphicOverlay.postInvalidate();
        if (stopped || reported || barcodes.isEmpty()) {
            return;
        }
        reported = true;
        String value = barcodes.get(0).getRawValue();
        if (value == null || value.trim().isEmpty()) {
            listener.onCancel();
        } else {
            listener.onResult(value);
        }
    }

    @Override
    public void stop() {
        stopped = true;
        scanner.close();
    }
}
