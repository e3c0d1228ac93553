// Stand-in for the outside charting library com.ixvevio: base of the list of Long values, kept in a long[].
package com.ixvevio.data.model;

import java.util.AbstractList;

abstract class LongListBase extends AbstractList<Long> implements ISciList<Long> {
    protected long[] items;
    protected int size;
    protected int version;

    protected LongListBase(int capacity) {
        items = new long[capacity];
    }

    protected abstract boolean add(long item);

    protected abstract boolean insert(int index, long item);

    protected abstract boolean insertAll(int index, long[] array, int size);

    protected abstract boolean addAll(long[] array, int size);

    protected abstract long set(int index, long value);

    protected abstract void setAll(int startIndex, long[] array, int size);

    protected abstract long getItem(int index);

    @Override
    protected abstract void removeRange(int index, int count);

    private void check(int index, int max) {
        if (index < 0 || index > max) throw new IndexOutOfBoundsException("index " + index + ", size " + size);
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Long get(int index) {
        check(index, size - 1);
        return getItem(index);
    }

    @Override
    public Long set(int index, Long element) {
        Long old = get(index);
        set(index, element.longValue());
        return old;
    }

    @Override
    public void add(int index, Long element) {
        check(index, size);
        if (index == size) add(element.longValue());
        else insert(index, element.longValue());
        modCount++;
    }

    @Override
    public Long remove(int index) {
        Long old = get(index);
        removeRange(index, 1);
        modCount++;
        return old;
    }
}
