// Stand-in for the outside charting library com.ixvevio: a modifier that reads the surface's touches as gestures.
package com.ixvevio.charting.modifiers;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixvevio.charting.visuals.IIxveVioSurfaceBase;
import com.ixvevio.core.IServiceContainer;

public abstract class GestureModifierBase extends ChartModifierBase implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private GestureDetector detector;

    @Override
    public void attachTo(IServiceContainer services) {
        super.attachTo(services);
        detector = new GestureDetector(services.getService(IIxveVioSurfaceBase.class).getContext(), this);
        detector.setOnDoubleTapListener(this);
    }

    @Override
    public void detach() {
        detector = null;
        super.detach();
    }

    @Override
    public boolean onTouch(MotionEvent event, boolean handledByOthers) {
        if (detector == null || (handledByOthers && !getReceiveHandledEvents())) return false;
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
