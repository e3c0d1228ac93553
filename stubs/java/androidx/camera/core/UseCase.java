// Stand-in for CameraX (androidx.camera), which no registry here serves: a use of the camera that is bound to a lifecycle.
package androidx.camera.core;

public abstract class UseCase {
}
