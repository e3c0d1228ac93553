// Stand-in for the outside library com.swipe.dismiss: hears a tap on a list row.
package com.swipe.dismiss;

import android.view.View;

public interface OnItemClickListener {
    /** view is the innermost view with an id under the finger, or the row itself. */
    void onItemClick(View view, int position);
}
