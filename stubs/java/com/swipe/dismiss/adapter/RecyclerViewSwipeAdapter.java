// Stand-in for the outside library com.swipe.dismiss: the rows of a RecyclerView as the swipe listener sees them.
package com.swipe.dismiss.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewSwipeAdapter {
    private final RecyclerView recyclerView;

    public RecyclerViewSwipeAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public Context getContext() {
        return recyclerView.getContext();
    }

    public int getWidth() {
        return recyclerView.getWidth();
    }

    public View findRowUnder(float x, float y) {
        return recyclerView.findChildViewUnder(x, y);
    }

    public int getPosition(View row) {
        return recyclerView.getChildAdapterPosition(row);
    }

    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        recyclerView.requestDisallowInterceptTouchEvent(disallow);
    }
}
