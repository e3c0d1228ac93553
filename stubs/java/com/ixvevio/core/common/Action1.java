// Stand-in for the outside charting library com.ixvevio: an action on one argument.
package com.ixvevio.core.common;

public interface Action1<T> {
    void execute(T arg);
}
