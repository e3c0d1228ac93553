package hk.com.elridex.spmobile.sptraderprohd.common.vision;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.common.MlKitException;

/**
 * Analyses the camera frames of a preview screen and draws what it finds on the overlay. The
 * analyzer closes each frame when it is done with it.
 */
public interface FrameAnalyzer {

    void process(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException;

    /**
     * Releases the detector; frames given afterwards are only closed.
     */
    void stop();
}
