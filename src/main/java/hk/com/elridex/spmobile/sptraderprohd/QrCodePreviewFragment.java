/*
 * Runs a back-camera preview with a QR analyzer through CameraX and relays each decoded or
 * rejected code to a registered listener. The camera provider arrives through a view model
 * observed in onActivityCreated; until then bindCamera does nothing, and once it arrives, or on
 * any later resume, all use cases are unbound and the preview and analysis are bound again to this
 * fragment's lifecycle. Each rebind creates a fresh QrCodeAnalyzer, and pausing or destroying the
 * fragment stops the current one.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.google.mlkit.common.MlKitException;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.barcode.BarcodeListener;
import hk.com.elridex.spmobile.sptraderprohd.barcode.QrCodeAnalyzer;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.vision.CameraViewModel;
import hk.com.elridex.spmobile.sptraderprohd.common.vision.FrameAnalyzer;
import hk.com.elridex.spmobile.sptraderprohd.common.vision.GraphicOverlay;
import hk.com.elridex.spmobile.sptraderprohd.common.vision.util.CameraUtils;

/**
 * qr code preview
 * <p>
 * scan results are forwarded to the registered listener (of type BarcodeListener)
 */
public class QrCodePreviewFragment extends BaseFragment implements BarcodeListener {
    public String tag = getClass().getName();
    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    private BarcodeListener listener;

    private CameraSelector cameraSelector;
    /**
     * Fixed to the back lens in this class; it feeds the camera selector, both target resolution
     * lookups and the overlay flip flag.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    @Nullable
    private ProcessCameraProvider cameraProvider;
    @Nullable
    private Preview preview;
    @Nullable
    private ImageAnalysis imageAnalysis;
    @Nullable
    private FrameAnalyzer analyzer;
    /**
     * Set by each bindAnalysis and cleared by the first frame analysed after it, so the overlay
     * learns the frame size once per binding.
     */
    private boolean sizePending;

    private void analyzeImage(ImageProxy image) {
        // pass the frame size to the overlay once after the analysis is bound
        if (sizePending) {
            // With the back lens set here this is false; only a front lens mirrors the overlay.
            boolean flipLongEdge = lensFacing == CameraSelector.LENS_FACING_FRONT;
            // At 0 or 180 degrees width and height pass as they are; at 90 or 270 they swap, so a
            // 640x480 frame rotated 90 gives the overlay 480x640.
            if ((image.getImageInfo().getRotationDegrees() == 0)
                    || (image.getImageInfo().getRotationDegrees() == 180)) {
                graphicOverlay.setImageInfo(image.getWidth(), image.getHeight(), flipLongEdge);
            } else {
                graphicOverlay.setImageInfo(image.getHeight(), image.getWidth(), flipLongEdge);
            }

            sizePending = false;
        }

        // A processing failure is logged and shown as a short toast on the application context
        // rather than thrown out of the analyzer callback.
        try {
            analyzer.process(image, graphicOverlay);
        } catch (MlKitException e) {
            SPLog.e(tag, "Failed to process image. Error: " + e.getLocalizedMessage());

            Toast.makeText(getApiApplication().getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onCameraProviderReady(ProcessCameraProvider newCameraProvider) {
        cameraProvider = newCameraProvider;
        bindCamera();
    }

    private void bindCamera() {
        if (cameraProvider != null) {
            // Clearing every use case first means a rebind on resume or on a new provider starts
            // with nothing bound.
            cameraProvider.unbindAll();
            bindPreview();
            bindAnalysis();
        }
    }

    private void bindPreview() {
        // Without a usable camera the preview step is skipped.
        if (!CameraUtils.isCameraAvailable(getContext())) {
            return;
        }

        if (cameraProvider == null) {
            return;
        }

        if (preview != null) {
            cameraProvider.unbind(preview);
        }

        Preview.Builder builder = new Preview.Builder();
        // A null target resolution leaves CameraX to choose its default size.
        Size targetResolution = CameraUtils.getTargetResolution(getContext(), lensFacing);
        if (targetResolution != null) {
            builder.setTargetResolution(targetResolution);
        }
        preview = builder.build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // Binding to this fragment lets CameraX start and stop the camera along with the
        // fragment's lifecycle.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview);
    }

    private void bindAnalysis() {
        if (cameraProvider == null) {
            return;
        }

        if (imageAnalysis != null) {
            cameraProvider.unbind(imageAnalysis);
        }
        // The previous analyzer is stopped before a new one replaces it.
        if (analyzer != null) {
            analyzer.stop();
        }

        analyzer = new QrCodeAnalyzer(getContext(), this);

        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
        Size targetResolution = CameraUtils.getTargetResolution(getActivity(), lensFacing);
        if (targetResolution != null) {
            builder.setTargetResolution(targetResolution);
        }
        imageAnalysis = builder.build();
        sizePending = true;
        // The main executor runs analyzeImage on the main thread, where graphicOverlay can be
        // updated directly.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(getActivity()), this::analyzeImage);

        cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built once from lensFacing and reused by every later binding.
        cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        // The view model is scoped to this fragment but observed with the activity as lifecycle
        // owner; each provider it publishes triggers a full rebind.
        new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(this.apiApplication))
                .get(CameraViewModel.class).getCameraProvider().observe(getActivity(), this::onCameraProviderReady);
    }

    /**
     * called when the scanned QR code is invalid
     */
    @Override
    public void onCancel() {
        SPLog.d(tag, "Invalid QrCode");
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * register a listener that will be called with the scan result
     */
    public void setListener(BarcodeListener listener) {
        this.listener = listener;
    }

    /**
     * called when a QR code is successfully scanned
     */
    @Override
    public void onResult(String tmp) {
        SPLog.d(tag, "QrCode data: " + tmp);
        if (listener != null) {
            listener.onResult(tmp);
        }
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcodepreview, container, false);

        previewView = (PreviewView) view.findViewById(R.id.preview_view);
        if (previewView == null) {
            SPLog.d(tag, "previewView is null");
        }

        graphicOverlay = (GraphicOverlay) view.findViewById(R.id.graphic_overlay);
        if (graphicOverlay == null) {
            SPLog.d(tag, "graphicOverlay is null");
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (analyzer != null) {
            analyzer.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops detection while paused; onResume rebinds and builds a new analyzer.
        if (analyzer != null) {
            analyzer.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindCamera();
    }
}
