// Stand-in for the outside library com.swipe.dismiss: a sideways swipe on a row slides its front layer out, showing the
// layer under it, and, after a delay or when asked, dismisses the row.
package com.swipe.dismiss;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.swipe.dismiss.adapter.RecyclerViewSwipeAdapter;

public class SwipeDismissTouchListener implements View.OnTouchListener {
    public interface DismissCallbacks<T> {
        boolean canDismiss(int position);

        void onDismiss(T view, int position);

        void onPendingDismiss(T view, int position);
    }

    private final RecyclerViewSwipeAdapter adapter;
    private final DismissCallbacks<RecyclerViewSwipeAdapter> callbacks;
    private final int slop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask = this::processPendingDismisses;
    private long dismissDelay;
    private boolean paused;
    private boolean swiping;
    private float downX;
    private View downRow;
    private int downPosition = -1;
    private View pendingRow;
    private int pendingPosition = -1;

    public SwipeDismissTouchListener(RecyclerViewSwipeAdapter adapter, DismissCallbacks<RecyclerViewSwipeAdapter> callbacks) {
        this.adapter = adapter;
        this.callbacks = callbacks;
        this.slop = ViewConfiguration.get(adapter.getContext()).getScaledTouchSlop();
    }

    /** How long a swiped row waits for undo before it is dismissed; 0 dismisses at once. */
    public void setDismissDelay(long dismissDelay) {
        this.dismissDelay = dismissDelay;
    }

    /** A RecyclerView.OnScrollListener that stops swipes while the list scrolls. */
    public Object createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                paused = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                downX = e.getRawX();
                View row = paused ? null : adapter.findRowUnder(e.getX(), e.getY());
                downPosition = row == null ? -1 : adapter.getPosition(row);
                downRow = frontLayer(row);
                if (downPosition < 0 || !callbacks.canDismiss(downPosition)) downRow = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downRow == null) return false;
                float dx = e.getRawX() - downX;
                if (!swiping && Math.abs(dx) > slop) {
                    swiping = true;
                    adapter.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) downRow.setTranslationX(dx);
                return swiping;
            case MotionEvent.ACTION_UP:
                if (downRow == null || !swiping) return false;
                dx = e.getRawX() - downX;
                if (Math.abs(dx) > adapter.getWidth() / 2f) {
                    processPendingDismisses();
                    pendingRow = downRow;
                    pendingPosition = downPosition;
                    pendingRow.setTranslationX(Math.signum(dx) * adapter.getWidth());
                    callbacks.onPendingDismiss(adapter, pendingPosition);
                    if (dismissDelay > 0) handler.postDelayed(dismissTask, dismissDelay);
                    else processPendingDismisses();
                } else {
                    downRow.setTranslationX(0);
                }
                downRow = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (downRow != null) downRow.setTranslationX(0);
                downRow = null;
                return false;
            default:
                return false;
        }
    }

    /** The layer of a row that a swipe slides: its topmost child, drawn over the others, or the row itself. */
    private static View frontLayer(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        }
        return row;
    }

    /** Dismisses the row that waits for undo, if any. */
    public void processPendingDismisses() {
        handler.removeCallbacks(dismissTask);
        if (pendingRow == null) return;
        int position = pendingPosition;
        pendingRow.setTranslationX(0);
        pendingRow = null;
        pendingPosition = -1;
        callbacks.onDismiss(adapter, position);
    }

    /** Slides the front layer of the row that waits for undo back in place. */
    public void undoPendingDismiss() {
        handler.removeCallbacks(dismissTask);
        if (pendingRow != null) pendingRow.setTranslationX(0);
        pendingRow = null;
        pendingPosition = -1;
    }
}
