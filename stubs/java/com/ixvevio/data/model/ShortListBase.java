// Stand-in for the outside charting library com.ixvevio: base of the list of Short values, kept in a short[].
package com.ixvevio.data.model;

import java.util.AbstractList;

abstract class ShortListBase extends AbstractList<Short> implements ISciList<Short> {
    protected short[] items;
    protected int size;
    protected int version;

    protected ShortListBase(int capacity) {
        items = new short[capacity];
    }

    protected abstract boolean add(short item);

    protected abstract boolean insert(int index, short item);

    protected abstract boolean insertAll(int index, short[] array, int size);

    protected abstract boolean addAll(short[] array, int size);

    protected abstract short set(int index, short value);

    protected abstract void setAll(int startIndex, short[] array, int size);

    protected abstract short getItem(int index);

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
    public Short get(int index) {
        check(index, size - 1);
        return getItem(index);
    }

    @Override
    public Short set(int index, Short element) {
        Short old = get(index);
        set(index, element.shortValue());
        return old;
    }

    @Override
    public void add(int index, Short element) {
        check(index, size);
        if (index == size) add(element.shortValue());
        else insert(index, element.shortValue());
        modCount++;
    }

    @Override
    public Short remove(int index) {
        Short old = get(index);
        removeRange(index, 1);
        modCount++;
        return old;
    }
}
