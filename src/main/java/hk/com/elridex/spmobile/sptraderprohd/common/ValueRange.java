/*
 * Plain holder for an optional labelled integer range with a step. Every field starts null, so the
 * getters return null until the matching setter is called.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

public class ValueRange {
    private Integer min;
    private Integer max;
    private Integer step;
    private String label;

    public String getLabel() {
        return this.label;
    }

    public void setMin(Integer v) {
        this.min = v;
    }

    public void setLabel(String s) {
        this.label = s;
    }

    public Integer getMin() {
        return min;
    }

    public void setMax(Integer v) {
        this.max = v;
    }

    public Integer getMax() {
        return max;
    }

    public void setStep(Integer v) {
        this.step = v;
    }

    public Integer getStep() {
        return step;
    }
}
