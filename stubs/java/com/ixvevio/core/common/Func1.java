// Stand-in for the outside charting library com.ixvevio: a function of one argument.
package com.ixvevio.core.common;

public interface Func1<T, R> {
    R func(T arg);
}
