/*
 * Horizontal scroll view that reports every scroll change to a listener and detects when scrolling
 * has ended. Each horizontal change reposts a 200 ms task. The task fires onEndScroll only when a
 * drag happened and the finger is up, which covers flings. Touch events keep the touched and
 * scrolled flags that the task reads.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ObservableScrollView extends HorizontalScrollView {
    private OnScrollListener scrollListener;
    /**
     * touched is true while a drag is in progress; scrolled is set by a drag and cleared by the
     * end task.
     */
    private boolean touched, scrolled;

    /**
     * Passes a null context to the superclass, so this constructor cannot produce a usable view.
     */
    protected ObservableScrollView() {
        super(null);
    }

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onScrollChanged(int l, int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only horizontal movement restarts the end-of-scroll timer; vertical values are ignored.
        if(Math.abs(oldl - l) > 0) {
            // The pending task is cancelled first, so onEndScroll runs only once, 200 ms after the
            // last change.
            if(this.scrollEndTask != null)
                this.removeCallbacks(this.scrollEndTask);
            this.scrollEndTask = new Runnable() {
                @Override
                public void run() {
                        // A task that runs while the finger is still down does not fire the
                        // callback but still clears scrolled, which ACTION_UP then relies on.
                        if (scrolled && !touched && scrollListener != null) {
                            scrollListener.onEndScroll(ObservableScrollView.this);
                        }
                    scrolled = false;
                    scrollEndTask = null;
                }
            };
            this.postDelayed(scrollEndTask, 200);
        }
        // The listener hears every change, including ones that only restart the timer.
        if(this.scrollListener != null) {
            this.scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Any move marks both a touch and a scroll, so a plain tap never sets scrolled.
                this.touched = true;
                this.scrolled = true;
                break;
            case MotionEvent.ACTION_UP: {
                // This catches a drag that paused long enough for the task to clear scrolled: the
                // task skipped the callback because touched was true, so it fires here on release.
                if(this.touched && !this.scrolled && this.scrollListener != null) {
                    this.scrollListener.onEndScroll(this);
                }
                this.touched = false;
                break;
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public OnScrollListener getOnScrollListener() {
        return this.scrollListener;
    }

    /**
     * Pending end-of-scroll check; it is null when none is queued.
     */
    private Runnable scrollEndTask;
    public interface OnScrollListener {
        void onEndScroll(ObservableScrollView view);
        void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt);
    }
}
