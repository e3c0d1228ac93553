// Stand-in for the outside charting library com.ixvevio: base of the list of Float values, kept in a float[].
package com.ixvevio.data.model;

import java.util.AbstractList;

abstract class FloatListBase extends AbstractList<Float> implements ISciList<Float> {
    protected float[] items;
    protected int size;
    protected int version;

    protected FloatListBase(int capacity) {
        items = new float[capacity];
    }

    protected abstract boolean add(float item);

    protected abstract boolean insert(int index, float item);

    protected abstract boolean insertAll(int index, float[] array, int size);

    protected abstract boolean addAll(float[] array, int size);

    protected abstract float set(int index, float value);

    protected abstract void setAll(int startIndex, float[] array, int size);

    protected abstract float getItem(int index);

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
    public Float get(int index) {
        check(index, size - 1);
        return getItem(index);
    }

    @Override
    public Float set(int index, Float element) {
        Float old = get(index);
        set(index, element.floatValue());
        return old;
    }

    @Override
    public void add(int index, Float element) {
        check(index, size);
        if (index == size) add(element.floatValue());
        else insert(index, element.floatValue());
        modCount++;
    }

    @Override
    public Float remove(int index) {
        Float old = get(index);
        removeRange(index, 1);
        modCount++;
        return old;
    }
}
