// Stand-in for the outside charting library com.ixvevio: list queries.
package com.ixvevio.core.utility;

import com.ixvevio.core.common.Func1;
import com.ixvevio.core.common.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListUtil {
    private ListUtil() {
    }

    public static <T> T firstOrDefault(Iterable<T> items) {
        Iterator<T> it = items.iterator();
        return it.hasNext() ? it.next() : null;
    }

    public static <T> T firstOrDefault(Iterable<T> items, Predicate<T> predicate) {
        for (T item : items) {
            if (predicate.select(item)) return item;
        }
        return null;
    }

    /** Throws UnsupportedOperationException when more than one item matches. */
    public static <T> T singleOrDefault(Iterable<T> items, Predicate<T> predicate) {
        T found = null;
        boolean any = false;
        for (T item : items) {
            if (predicate.select(item)) {
                if (any) throw new UnsupportedOperationException("More than one item matches");
                found = item;
                any = true;
            }
        }
        return found;
    }

    public static <T> boolean any(Iterable<T> items, Predicate<T> predicate) {
        return firstOrDefault(items, predicate) != null;
    }

    public static <T, R> List<R> select(Iterable<T> items, Func1<T, R> func) {
        List<R> result = new ArrayList<>();
        for (T item : items) {
            result.add(func.func(item));
        }
        return result;
    }
}
