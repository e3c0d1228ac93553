// Stand-in for the outside chart library com.rentavan.charts: an open, high, low, close point; its y is the close.
package com.rentavan.charts;

public class MultiValueDataPoint<Tx, Ty> extends DataPoint<Tx, Ty> {
    private final Ty open;
    private final Ty high;
    private final Ty low;

    public MultiValueDataPoint(Tx x, Ty open, Ty high, Ty low, Ty close) {
        super(x, close);
        this.open = open;
        this.high = high;
        this.low = low;
    }

    public Ty getOpen() {
        return open;
    }

    public Ty getHigh() {
        return high;
    }

    public Ty getLow() {
        return low;
    }

    public Ty getClose() {
        return getY();
    }
}
