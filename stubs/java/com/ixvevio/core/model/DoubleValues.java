// Stand-in for the outside charting library com.ixvevio: a growable array of doubles.
package com.ixvevio.core.model;

public class DoubleValues {
    private double[] items = new double[0];
    private int size;

    public int size() {
        return size;
    }

    /** Makes room for size values; the array keeps its values up to the old size. */
    public void setSize(int size) {
        if (items.length < size) {
            items = java.util.Arrays.copyOf(items, size);
        }
        this.size = size;
    }

    public double[] getItemsArray() {
        return items;
    }
}
