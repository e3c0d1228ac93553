// Stand-in for the outside charting library com.ixvevio: a test on one item.
package com.ixvevio.core.common;

public interface Predicate<T> {
    boolean select(T item);
}
