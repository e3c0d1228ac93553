package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio;

/**
 * An event marker of a price series: its x is the index of the flagged bar, its y the level the
 * marker reaches.
 */
public class Annotation {

    private final double time;
    private final double value;

    public Annotation(double time, double value) {
        this.time = time;
        this.value = value;
    }

    public double getTime() {
        return time;
    }
}
