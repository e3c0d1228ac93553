// Stand-in for the outside charting library com.ixvevio: base of the list of Integer values, kept in a int[].
package com.ixvevio.data.model;

import java.util.AbstractList;

abstract class IntegerListBase extends AbstractList<Integer> implements ISciList<Integer> {
    protected int[] items;
    protected int size;
    protected int version;

    protected IntegerListBase(int capacity) {
        items = new int[capacity];
    }

    protected abstract boolean add(int item);

    protected abstract boolean insert(int index, int item);

    protected abstract boolean insertAll(int index, int[] array, int size);

    protected abstract boolean addAll(int[] array, int size);

    protected abstract int set(int index, int value);

    protected abstract void setAll(int startIndex, int[] array, int size);

    protected abstract int getItem(int index);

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
    public Integer get(int index) {
        check(index, size - 1);
        return getItem(index);
    }

    @Override
    public Integer set(int index, Integer element) {
        Integer old = get(index);
        set(index, element.intValue());
        return old;
    }

    @Override
    public void add(int index, Integer element) {
        check(index, size);
        if (index == size) add(element.intValue());
        else insert(index, element.intValue());
        modCount++;
    }

    @Override
    public Integer remove(int index) {
        Integer old = get(index);
        removeRange(index, 1);
        modCount++;
        return old;
    }
}
