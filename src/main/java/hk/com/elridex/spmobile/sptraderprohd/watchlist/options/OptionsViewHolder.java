/*
 * Caches an options row's three layouts and their view holders; the holders are created up front
 * so getView can fill them right after inflating.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

import android.view.View;

public class OptionsViewHolder {

    public View simpleRow;
    public View callGreeksRow;
    public View putGreeksRow;

    public SimpleHolder simpleHolder = new SimpleHolder();
    public GreeksHolder callHolder = new GreeksHolder();
    public GreeksHolder putHolder = new GreeksHolder();
}
