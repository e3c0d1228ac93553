// Stand-in for the outside charting library com.ixvevio: a list that knows whether its values are sorted and evenly spaced.
package com.ixvevio.data.model;

import com.ixvevio.data.numerics.SearchMode;

public interface ISmartList<T> {
    int findIndex(Comparable value, SearchMode mode);

    boolean isDataEvenlySpaced();

    boolean isDataSortedAscending();
}
