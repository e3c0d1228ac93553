// Stand-in for the outside charting library com.ixvevio: base of the list of Byte values, kept in a byte[].
package com.ixvevio.data.model;

import java.util.AbstractList;

abstract class ByteListBase extends AbstractList<Byte> implements ISciList<Byte> {
    protected byte[] items;
    protected int size;
    protected int version;

    protected ByteListBase(int capacity) {
        items = new byte[capacity];
    }

    protected abstract boolean add(byte item);

    protected abstract boolean insert(int index, byte item);

    protected abstract boolean insertAll(int index, byte[] array, int size);

    protected abstract boolean addAll(byte[] array, int size);

    protected abstract byte set(int index, byte value);

    protected abstract void setAll(int startIndex, byte[] array, int size);

    protected abstract byte getItem(int index);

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
    public Byte get(int index) {
        check(index, size - 1);
        return getItem(index);
    }

    @Override
    public Byte set(int index, Byte element) {
        Byte old = get(index);
        set(index, element.byteValue());
        return old;
    }

    @Override
    public void add(int index, Byte element) {
        check(index, size);
        if (index == size) add(element.byteValue());
        else insert(index, element.byteValue());
        modCount++;
    }

    @Override
    public Byte remove(int index) {
        Byte old = get(index);
        removeRange(index, 1);
        modCount++;
        return old;
    }
}
