package hk.com.elridex.spmobile.sptraderprohd.common.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;
import java.util.TreeSet;

/**
 * ArrayAdapter for lists with section headers: the positions in headerPositions are header rows
 * (view type 1), all others plain rows (view type 0). Subclasses build both kinds in getView. The
 * set is held, not copied, so the caller can refill it with the list.
 */
public abstract class SectionAdapter<T> extends ArrayAdapter<T> {

	protected TreeSet<Integer> headerPositions;

	public SectionAdapter(Context context, int resource, List<T> objects, TreeSet<Integer> headerPositions) {
		super(context, resource, objects);
		this.headerPositions = headerPositions;
	}

	@Override
	public int getItemViewType(int position) {
		return headerPositions.contains(position) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
