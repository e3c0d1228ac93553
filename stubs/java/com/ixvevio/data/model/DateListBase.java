// Stand-in for the outside charting library com.ixvevio: base of the list of Date values, kept in a long[].
package com.ixvevio.data.model;

import java.util.AbstractList;
import java.util.Date;

abstract class DateListBase extends AbstractList<Date> implements ISciList<Date> {
    protected long[] items;
    protected int size;
    protected int version;

    protected DateListBase(int capacity) {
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
    public Date get(int index) {
        check(index, size - 1);
        return new Date(getItem(index));
    }

    @Override
    public Date set(int index, Date element) {
        Date old = get(index);
        set(index, element.getTime());
        return old;
    }

    @Override
    public void add(int index, Date element) {
        check(index, size);
        if (index == size) add(element.getTime());
        else insert(index, element.getTime());
        modCount++;
    }

    @Override
    public Date remove(int index) {
        Date old = get(index);
        removeRange(index, 1);
        modCount++;
        return old;
    }
}
