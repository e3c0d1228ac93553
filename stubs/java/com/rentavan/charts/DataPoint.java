// Stand-in for the outside chart library com.rentavan.charts: a point of a chart's data.
package com.rentavan.charts;

public class DataPoint<Tx, Ty> {
    private final Tx x;
    private final Ty y;

    public DataPoint(Tx x, Ty y) {
        this.x = x;
        this.y = y;
    }

    public Tx getX() {
        return x;
    }

    public Ty getY() {
        return y;
    }
}
