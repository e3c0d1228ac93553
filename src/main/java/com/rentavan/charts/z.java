/*
 * Forwards a data point's x to l on bt.jc and its y to l on bt.jd.
 */
package com.rentavan.charts;

class z implements aq {
    @Override
    public void a(bt bt, InternalDataPoint dataPoint) {
        bt.jc.l(dataPoint.x);
        bt.jd.l(dataPoint.y);
    }
}
