// Stand-in for the outside charting library com.ixvevio: array helpers of the typed lists.
package com.ixvevio.data.model;

import com.ixvevio.data.numerics.SearchMode;

final class SciListUtil {
    private static final SciListUtil INSTANCE = new SciListUtil();

    static SciListUtil instance() {
        return INSTANCE;
    }

    public void getValues(byte[] items, int startIndex, double[] values, int start, int count) {
        for (int i = 0; i < count; i++) values[i] = items[start + i];
    }

    public void getValues(byte[] items, int startIndex, double[] values, int[] indexes, int count) {
        for (int i = 0; i < count; i++) values[i] = items[indexes[i]];
    }

    public boolean isSortedAscending(byte[] items, int start, int count) {
        for (int i = start + 1; i < start + count; i++) {
            if (items[i] < items[i - 1]) return false;
        }
        return true;
    }

    public double calculateIsEvenlySpaced(byte[] items, int start, int count, double delta) {
        if (count < 2) return 1d;
        double spacing = items[start + 1] - (double) items[start];
        for (int i = start + 2; i < start + count; i++) {
            if (Math.abs(items[i] - (double) items[i - 1] - spacing) > delta) return -1d;
        }
        return spacing;
    }

    public int findIndex(byte[] items, int start, int count, boolean sorted, byte value, SearchMode mode) {
        int found = -1;
        double best = Double.MAX_VALUE;
        for (int i = start; i < start + count; i++) {
            double diff = items[i] - (double) value;
            if (diff == 0) return i;
            if (mode == SearchMode.RoundDown && diff > 0 || mode == SearchMode.RoundUp && diff < 0) continue;
            if (mode != SearchMode.Exact && Math.abs(diff) < best) {
                best = Math.abs(diff);
                found = i;
            }
        }
        return found;
    }

    public void getValues(short[] items, int startIndex, double[] values, int start, int count) {
        for (int i = 0; i < count; i++) values[i] = items[start + i];
    }

    public void getValues(short[] items, int startIndex, double[] values, int[] indexes, int count) {
        for (int i = 0; i < count; i++) values[i] = items[indexes[i]];
    }

    public boolean isSortedAscending(short[] items, int start, int count) {
        for (int i = start + 1; i < start + count; i++) {
            if (items[i] < items[i - 1]) return false;
        }
        return true;
    }

    public double calculateIsEvenlySpaced(short[] items, int start, int count, double delta) {
        if (count < 2) return 1d;
        double spacing = items[start + 1] - (double) items[start];
        for (int i = start + 2; i < start + count; i++) {
            if (Math.abs(items[i] - (double) items[i - 1] - spacing) > delta) return -1d;
        }
        return spacing;
    }

    public int findIndex(short[] items, int start, int count, boolean sorted, short value, SearchMode mode) {
        int found = -1;
        double best = Double.MAX_VALUE;
        for (int i = start; i < start + count; i++) {
            double diff = items[i] - (double) value;
            if (diff == 0) return i;
            if (mode == SearchMode.RoundDown && diff > 0 || mode == SearchMode.RoundUp && diff < 0) continue;
            if (mode != SearchMode.Exact && Math.abs(diff) < best) {
                best = Math.abs(diff);
                found = i;
            }
        }
        return found;
    }

    public void getValues(int[] items, int startIndex, double[] values, int start, int count) {
        for (int i = 0; i < count; i++) values[i] = items[start + i];
    }

    public void getValues(int[] items, int startIndex, double[] values, int[] indexes, int count) {
        for (int i = 0; i < count; i++) values[i] = items[indexes[i]];
    }

    public boolean isSortedAscending(int[] items, int start, int count) {
        for (int i = start + 1; i < start + count; i++) {
            if (items[i] < items[i - 1]) return false;
        }
        return true;
    }

    public double calculateIsEvenlySpaced(int[] items, int start, int count, double delta) {
        if (count < 2) return 1d;
        double spacing = items[start + 1] - (double) items[start];
        for (int i = start + 2; i < start + count; i++) {
            if (Math.abs(items[i] - (double) items[i - 1] - spacing) > delta) return -1d;
        }
        return spacing;
    }

    public int findIndex(int[] items, int start, int count, boolean sorted, int value, SearchMode mode) {
        int found = -1;
        double best = Double.MAX_VALUE;
        for (int i = start; i < start + count; i++) {
            double diff = items[i] - (double) value;
            if (diff == 0) return i;
            if (mode == SearchMode.RoundDown && diff > 0 || mode == SearchMode.RoundUp && diff < 0) continue;
            if (mode != SearchMode.Exact && Math.abs(diff) < best) {
                best = Math.abs(diff);
                found = i;
            }
        }
        return found;
    }

    public void getValues(long[] items, int startIndex, double[] values, int start, int count) {
        for (int i = 0; i < count; i++) values[i] = items[start + i];
    }

    public void getValues(long[] items, int startIndex, double[] values, int[] indexes, int count) {
        for (int i = 0; i < count; i++) values[i] = items[indexes[i]];
    }

    public boolean isSortedAscending(long[] items, int start, int count) {
        for (int i = start + 1; i < start + count; i++) {
            if (items[i] < items[i - 1]) return false;
        }
        return true;
    }

    public double calculateIsEvenlySpaced(long[] items, int start, int count, double delta) {
        if (count < 2) return 1d;
        double spacing = items[start + 1] - (double) items[start];
        for (int i = start + 2; i < start + count; i++) {
            if (Math.abs(items[i] - (double) items[i - 1] - spacing) > delta) return -1d;
        }
        return spacing;
    }

    public int findIndex(long[] items, int start, int count, boolean sorted, long value, SearchMode mode) {
        int found = -1;
        double best = Double.MAX_VALUE;
        for (int i = start; i < start + count; i++) {
            double diff = items[i] - (double) value;
            if (diff == 0) return i;
            if (mode == SearchMode.RoundDown && diff > 0 || mode == SearchMode.RoundUp && diff < 0) continue;
            if (mode != SearchMode.Exact && Math.abs(diff) < best) {
                best = Math.abs(diff);
                found = i;
            }
        }
        return found;
    }

    public void getValues(float[] items, int startIndex, double[] values, int start, int count) {
        for (int i = 0; i < count; i++) values[i] = items[start + i];
    }

    public void getValues(float[] items, int startIndex, double[] values, int[] indexes, int count) {
        for (int i = 0; i < count; i++) values[i] = items[indexes[i]];
    }

    public boolean isSortedAscending(float[] items, int start, int count) {
        for (int i = start + 1; i < start + count; i++) {
            if (items[i] < items[i - 1]) return false;
        }
        return true;
    }

    public double calculateIsEvenlySpaced(float[] items, int start, int count, double delta) {
        if (count < 2) return 1d;
        double spacing = items[start + 1] - (double) items[start];
        for (int i = start + 2; i < start + count; i++) {
            if (Math.abs(items[i] - (double) items[i - 1] - spacing) > delta) return -1d;
        }
        return spacing;
    }

    public int findIndex(float[] items, int start, int count, boolean sorted, float value, SearchMode mode) {
        int found = -1;
        double best = Double.MAX_VALUE;
        for (int i = start; i < start + count; i++) {
            double diff = items[i] - (double) value;
            if (diff == 0) return i;
            if (mode == SearchMode.RoundDown && diff > 0 || mode == SearchMode.RoundUp && diff < 0) continue;
            if (mode != SearchMode.Exact && Math.abs(diff) < best) {
                best = Math.abs(diff);
                found = i;
            }
        }
        return found;
    }

    public void getValues(double[] items, int startIndex, double[] values, int start, int count) {
        for (int i = 0; i < count; i++) values[i] = items[start + i];
    }

    public void getValues(double[] items, int startIndex, double[] values, int[] indexes, int count) {
        for (int i = 0; i < count; i++) values[i] = items[indexes[i]];
    }

    public boolean isSortedAscending(double[] items, int start, int count) {
        for (int i = start + 1; i < start + count; i++) {
            if (items[i] < items[i - 1]) return false;
        }
        return true;
    }

    public double calculateIsEvenlySpaced(double[] items, int start, int count, double delta) {
        if (count < 2) return 1d;
        double spacing = items[start + 1] - items[start];
        for (int i = start + 2; i < start + count; i++) {
            if (Math.abs(items[i] - items[i - 1] - spacing) > delta) return -1d;
        }
        return spacing;
    }

    public int findIndex(double[] items, int start, int count, boolean sorted, double value, SearchMode mode) {
        int found = -1;
        double best = Double.MAX_VALUE;
        for (int i = start; i < start + count; i++) {
            double diff = items[i] - value;
            if (diff == 0) return i;
            if (mode == SearchMode.RoundDown && diff > 0 || mode == SearchMode.RoundUp && diff < 0) continue;
            if (mode != SearchMode.Exact && Math.abs(diff) < best) {
                best = Math.abs(diff);
                found = i;
            }
        }
        return found;
    }
}
