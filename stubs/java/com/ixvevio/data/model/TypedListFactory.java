// Stand-in for the outside charting library com.ixvevio: makes the lists of one element type.
package com.ixvevio.data.model;

interface TypedListFactory<T> {
    ISciList<T> create(int initialCapacity);

    ISmartList<T> createSmart(int initialCapacity);
}
