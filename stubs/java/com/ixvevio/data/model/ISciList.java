// Stand-in for the outside charting library com.ixvevio: a list of values that can be read out as doubles.
package com.ixvevio.data.model;

import com.ixvevio.core.model.DoubleValues;
import com.ixvevio.core.model.IntegerValues;

import java.util.List;

public interface ISciList<T> extends List<T> {
    void getDoubleValues(DoubleValues values, int start, int count);

    void getDoubleValues(DoubleValues values, IntegerValues indexes);

    int getStartIndex();
}
