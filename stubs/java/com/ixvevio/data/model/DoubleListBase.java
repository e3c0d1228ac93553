// Stand-in for the outside charting library com.ixvevio: base of the list of Double values, kept in a double[].
package com.ixvevio.data.model;

import java.util.AbstractList;

abstract class DoubleListBase extends AbstractList<Double> implements ISciList<Double> {
    protected double[] items;
    protected int size;
    protected int version;

    protected DoubleListBase(int capacity) {
        items = new double[capacity];
    }

    protected abstract boolean add(double item);

    protected abstract boolean insert(int index, double item);

    protected abstract boolean insertAll(int index, double[] array, int size);

    protected abstract boolean addAll(double[] array, int size);

    protected abstract double set(int index, double value);

    protected abstract void setAll(int startIndex, double[] array, int size);

    protected abstract double getItem(int index);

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
    public Double get(int index) {
        check(index, size - 1);
        return getItem(index);
    }

    @Override
    public Double set(int index, Double element) {
        Double old = get(index);
        set(index, element.doubleValue());
        return old;
    }

    @Override
    public void add(int index, Double element) {
        check(index, size);
        if (index == size) add(element.doubleValue());
        else insert(index, element.doubleValue());
        modCount++;
    }

    @Override
    public Double remove(int index) {
        Double old = get(index);
        removeRange(index, 1);
        modCount++;
        return old;
    }
}
