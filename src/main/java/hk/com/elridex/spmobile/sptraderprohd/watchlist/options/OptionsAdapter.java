/*
 * Renders an options chain as list rows, one strike per row, with the call side taken from an
 * entry's bid item and the put side from its ask item. Each inflated row holds three alternative
 * layouts (simple, call greeks and put greeks), and the current display mode picks which one is
 * visible before bindRow fills only that layout's views. getView caches the views in an
 * OptionsViewHolder tag so recycled rows skip findViewById, and it writes the strike into all
 * three layouts. Zero or NaN prices and zero counts display as "-". setDisplayMode must be called
 * before rows are drawn, and setApp before a greeks row shows a change percentage.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.analytics.OptionsGreeks;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.WatchListDisplayMode;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistItem;

import java.util.List;

public class OptionsAdapter extends ArrayAdapter<OptionsItem> {
    /**
     * Source of the up and down price colours used by setChangePercent; it stays null until setApp
     * is called.
     */
    private ApiApplication app;
    /**
     * Read by getView on every row. A switch on a null enum throws NullPointerException, so this
     * must be set through setDisplayMode before the first row is drawn.
     */
    private WatchListDisplayMode displayMode;

    /**
     * getView inflates row_options_master itself and never calls the superclass version, so the id
     * passed here does not drive row creation.
     */
    public OptionsAdapter(Context context, List<OptionsItem> items) {
        super(context, R.layout.row_options_master, items);
    }

    /**
     * Treats num as a fraction, so 0.1234 becomes 12.34 and is formatted with one decimal inside
     * "(" and "%)". Negative or NaN values show "-".
     */
    private void setPercentText(TextView view, double num) {
        if (view == null) {
            return;
        }
        num *= 100;
        if ((num < 0) || (Double.isNaN(num))) {
            view.setText("-");
        } else {
            view.setText("(" + CommonUtilsWrapper.getDecimalPrice(num, 1) + "%)");
        }
    }

    /**
     * Blanks the view for NaN, and for negatives when zeroIfNegative is set, rather than printing
     * zero. Otherwise absValue strips the sign before formatting to dec places; for example, theta
     * -0.0512 with absValue true is formatted as 0.0512 to 2 places.
     */
    private void setNumberText(TextView view, double num, int dec, boolean absValue, boolean zeroIfNegative) {
        if (view == null) {
            return;
        }
        if ((Double.isNaN(num)) || ((num < 0) && (zeroIfNegative))) {
            view.setText("");
        } else {
            if (absValue) {
                num = Math.abs(num);
            }
            view.setText(CommonUtilsWrapper.getDecimalPrice(num, dec));
        }
    }

    /**
     * Like the other helpers, returns on a null view so that a layout lacking the field is
     * tolerated.
     */
    private void applyTextColor(TextView view, int color) {
        if (view == null) {
            return;
        }
        view.setTextColor(color);
    }

    /**
     * Computes the relative move of getLastPrice against getImpliedVol. A last price of 110
     * against 100 gives (110 - 100) / 100 = 0.10, which is shown with a leading "+" and the up
     * colour. A negative result gets the down colour and no added sign, and exactly zero is black.
     */
    private void setChangePercent(TextView view, WatchlistItem price) {
        if (view == null) {
            return;
        }
        // A zero implied value would make the division fail, so it shows a grey "-". A zero or NaN
        // last price also shows a grey "-".
        if ((price.getImpliedVol() == 0) || (price.getLastPrice() == 0) || (Double.isNaN(price.getLastPrice()))) {
            view.setText("-");
            view.setTextColor(Color.GRAY);
            return;
        }
        double num = (price.getLastPrice() - price.getImpliedVol()) / price.getImpliedVol();
        StringBuilder sb = new StringBuilder();
        if (num > 0) {
            sb.append("+");
        }
        sb.append(CommonUtilsWrapper.getPercentStr(num, 1, false));
        view.setText(sb.toString());
        view.setTextColor(num > 0 ? app.getPriceUpColor() : (num < 0 ? app.getPriceDownColor() : Color.BLACK));
    }

    /**
     * Colours positive counts blue and negative counts red, then wraps the formatted count in "[ "
     * and " ]". A null count blanks the text but leaves whatever colour the recycled view already
     * had.
     */
    private void setSignedCount(TextView view, Integer count) {
        String text;
        if (view == null) {
            return;
        }
        if (count == null) {
            text = "";
        } else {
            view.setTextColor(count > 0 ? UiHelper.colorBlue700 : (count < 0 ? UiHelper.colorRed700 : Color.BLACK));
            text = "[ " + CommonUtilsWrapper.getBigQtyStrFromInt(count, false) + " ]";
        }
        view.setText(text);
    }

    private void setTextValue(TextView view, String value) {
        if (view == null) {
            return;
        }
        view.setText(value);
    }


    /**
     * GreeksHolder is passed to bindSimpleViews as a SimpleHolder, so greeks rows get the same
     * price and quantity fields, looked up inside the given row. They also get fields for
     * volatility, last trade, open interest, net position and the greeks.
     */
    private void bindGreeksViews(GreeksHolder holder, View row) {
        bindSimpleViews(holder, row);
        holder.callBuyVol = (TextView) row.findViewById(R.id.textViewCallOptionsBuyVol);
        holder.callSellVol = (TextView) row.findViewById(R.id.textViewCallOptionsSellVol);
        holder.putBuyVol = (TextView) row.findViewById(R.id.textViewPutOptionsBuyVol);
        holder.putSellVol = (TextView) row.findViewById(R.id.textViewPutOptionsSellVol);
        holder.changePercent = (TextView) row.findViewById(R.id.textViewChangePercentVal);
        holder.lastPrice = (TextView) row.findViewById(R.id.textViewLastVal);
        holder.lastQty = (TextView) row.findViewById(R.id.textViewLastQtyVal);
        holder.openInterest = (TextView) row.findViewById(R.id.textViewOIVal);
        holder.netPosition = (TextView) row.findViewById(R.id.textViewNetPosVal);
        holder.delta = (TextView) row.findViewById(R.id.textViewDeltaVal);
        holder.gamma = (TextView) row.findViewById(R.id.textViewGammaVal);
        holder.theta = (TextView) row.findViewById(R.id.textViewThetaVal);
        holder.vega = (TextView) row.findViewById(R.id.textViewVegaVal);
    }

    /**
     * Looks ids up within row, not the whole item view, because the same ids are searched in each
     * of the three layouts. Buy and sell colours are fixed here once per inflation, since bindRow
     * only changes text.
     */
    private void bindSimpleViews(SimpleHolder holder, View row) {
        holder.callBuyPrice = (TextView) row.findViewById(R.id.textViewCallOptionsBuyPrice);
        holder.callBuyQty = (TextView) row.findViewById(R.id.textViewCallOptionsBuyQty);
        holder.callSellPrice = (TextView) row.findViewById(R.id.textViewCallOptionsSellPrice);
        holder.callSellQty = (TextView) row.findViewById(R.id.textViewCallOptionsSellQty);
        holder.putBuyPrice = (TextView) row.findViewById(R.id.textViewPutOptionsBuyPrice);
        holder.putBuyQty = (TextView) row.findViewById(R.id.textViewPutOptionsBuyQty);
        holder.putSellPrice = (TextView) row.findViewById(R.id.textViewPutOptionsSellPrice);
        holder.putSellQty = (TextView) row.findViewById(R.id.textViewPutOptionsSellQty);
        holder.strike = (TextView) row.findViewById(R.id.textViewStrike);
        holder.strikeContainer = row.findViewById(R.id.strikeContainer);
        holder.callContainer = row.findViewById(R.id.callOptionsContainer);
        holder.putContainer = row.findViewById(R.id.putOptionsContainer);

        applyTextColor(holder.callBuyPrice, UiHelper.colorBlue700);
        applyTextColor(holder.callBuyQty, UiHelper.colorBlue700);
        applyTextColor(holder.putBuyPrice, UiHelper.colorBlue700);
        applyTextColor(holder.putBuyQty, UiHelper.colorBlue700);
        applyTextColor(holder.callSellPrice, UiHelper.colorRed700);
        applyTextColor(holder.callSellQty, UiHelper.colorRed700);
        applyTextColor(holder.putSellPrice, UiHelper.colorRed700);
        applyTextColor(holder.putSellQty, UiHelper.colorRed700);
    }

    /**
     * Shows one of the three row layouts and hides the other two; a mode outside these cases
     * changes no visibility. Either way, the mode is then recorded in displayMode.
     */
    private void applyDisplayMode(OptionsViewHolder holder, WatchListDisplayMode mode) {
        switch (mode) {
            case SIMPLE:
                holder.simpleRow.setVisibility(View.VISIBLE);
                holder.callGreeksRow.setVisibility(View.GONE);
                holder.putGreeksRow.setVisibility(View.GONE);
                break;
            case CALL_GREEKS:
                holder.simpleRow.setVisibility(View.GONE);
                holder.callGreeksRow.setVisibility(View.VISIBLE);
                holder.putGreeksRow.setVisibility(View.GONE);
                break;
            case PUT_GREEKS:
                holder.simpleRow.setVisibility(View.GONE);
                holder.callGreeksRow.setVisibility(View.GONE);
                holder.putGreeksRow.setVisibility(View.VISIBLE);
                break;
        }


        this.displayMode = mode;
    }

    /**
     * Returns "-" for a zero or NaN price. Otherwise both ints go unchanged to
     * getBidAskPriceFromLong as its second and third arguments; bindRow supplies the entry's
     * getBidQty and getAskQty for them.
     */
    public String formatValue(double bid, int length, int decimal) {
        boolean notValid = bid == 0 || Double.isNaN(bid);
        String bidStr = notValid ? "-"
                : CommonUtilsWrapper.getBidAskPriceFromLong(bid, length, decimal);
        return bidStr;
    }

    /**
     * Zero shows "-"; any other quantity, negative included, is formatted and wrapped in
     * parentheses.
     */
    public String formatCount(int qty) {
        return qty == 0 ? "-"
                : "(" + CommonUtilsWrapper.getBigQtyStrFromInt(qty, true) + ")";
    }

    public void setApp(ApiApplication app) {
        this.app = app;
    }

    /**
     * All eight price and quantity strings are built before the switch, whatever the mode. Call
     * values come from the bid item and put values from the ask item; buy quantities come from
     * getQuantity and sell quantities from getLotSize. Only the holder for the given mode is
     * written, so views in hidden layouts keep their earlier values until that mode is bound.
     */
    public void bindRow(OptionsViewHolder holder, WatchListDisplayMode displayMode, OptionsItem item) {
        String callBuyPrice = formatValue(item.getStrikeData().getBidItem().getBidPrice(), item.getStrikeData().getBidQty(), item.getStrikeData().getAskQty());
        String callSellPrice = formatValue(item.getStrikeData().getBidItem().getAskPrice(), item.getStrikeData().getBidQty(), item.getStrikeData().getAskQty());
        String putBuyPrice = formatValue(item.getStrikeData().getAskItem().getBidPrice(), item.getStrikeData().getBidQty(), item.getStrikeData().getAskQty());
        String putSellPrice = formatValue(item.getStrikeData().getAskItem().getAskPrice(), item.getStrikeData().getBidQty(), item.getStrikeData().getAskQty());
        String callBuyQty = formatCount(item.getStrikeData().getBidItem().getQuantity());
        String callSellQty = formatCount(item.getStrikeData().getBidItem().getLotSize());
        String putBuyQty = formatCount(item.getStrikeData().getAskItem().getQuantity());
        String putSellQty = formatCount(item.getStrikeData().getAskItem().getLotSize());

        switch (displayMode) {
            case SIMPLE:
                // These setText calls have no null guard, so each layout must contain its price
                // and quantity views.
                holder.simpleHolder.callBuyPrice.setText(callBuyPrice);
                holder.simpleHolder.callBuyQty.setText(callBuyQty);
                holder.simpleHolder.callSellPrice.setText(callSellPrice);
                holder.simpleHolder.callSellQty.setText(callSellQty);
                holder.simpleHolder.putBuyPrice.setText(putBuyPrice);
                holder.simpleHolder.putBuyQty.setText(putBuyQty);
                holder.simpleHolder.putSellPrice.setText(putSellPrice);
                holder.simpleHolder.putSellQty.setText(putSellQty);
                break;
            case CALL_GREEKS:
                holder.callHolder.callBuyPrice.setText(callBuyPrice);
                holder.callHolder.callBuyQty.setText(callBuyQty);
                holder.callHolder.callSellPrice.setText(callSellPrice);
                holder.callHolder.callSellQty.setText(callSellQty);
                // The last price uses the same format arguments as the bid and ask prices, so it
                // also shows "-" when zero or NaN.
                String lastPrice = formatValue(item.getStrikeData().getBidItem().getLastPrice(), item.getStrikeData().getBidQty(), item.getStrikeData().getAskQty());
                setTextValue(holder.callHolder.lastPrice, lastPrice);
                setTextValue(holder.callHolder.lastQty, "(" + CommonUtilsWrapper.getBigQtyStrFromInt(item.getStrikeData().getBidItem().getVolume(), true) + ")");
                setTextValue(holder.callHolder.openInterest, "(" + CommonUtilsWrapper.getBigQtyStrFromInt(item.getStrikeData().getBidItem().getOpenInterest(), false) + ")");
                setSignedCount(holder.callHolder.netPosition, item.getStrikeData().getBidItem().getStrikeRank());
                setChangePercent(holder.callHolder.changePercent, item.getStrikeData().getBidItem());

                OptionsGreeks callGreek = item.getStrikeData().getBidItem().getGreeks();
                // Without greeks, the greek fields are blanked, both volatilities show "-", and
                // the break skips the formatting below.
                if (callGreek == null) {
                    setTextValue(holder.callHolder.delta, "");
                    setTextValue(holder.callHolder.gamma, "");
                    setTextValue(holder.callHolder.theta, "");
                    setTextValue(holder.callHolder.vega, "");
                    holder.callHolder.callBuyVol.setText("-");
                    holder.callHolder.callSellVol.setText("-");
                    break;
                }

                // Delta and vega keep their sign at 2 places, gamma uses 4 places and is blank
                // when negative, and theta is shown as its absolute value at 2 places.
                setNumberText(holder.callHolder.delta, callGreek.delta, 2, false, false);
                setNumberText(holder.callHolder.gamma, callGreek.gamma, 4, false, true);
                setNumberText(holder.callHolder.theta, callGreek.theta, 2, true, false);
                setNumberText(holder.callHolder.vega, callGreek.vega, 2, false, false);
                setPercentText(holder.callHolder.callBuyVol, callGreek.bidVolatility);
                setPercentText(holder.callHolder.callSellVol, callGreek.askVolatility);

                break;
            // Mirrors CALL_GREEKS, with every value taken from the ask item instead of the bid
            // item.
            case PUT_GREEKS:
                holder.putHolder.putBuyPrice.setText(putBuyPrice);
                holder.putHolder.putBuyQty.setText(putBuyQty);
                holder.putHolder.putSellPrice.setText(putSellPrice);
                holder.putHolder.putSellQty.setText(putSellQty);
                String lastPricePut = formatValue(item.getStrikeData().getAskItem().getLastPrice(), item.getStrikeData().getBidQty(), item.getStrikeData().getAskQty());
                setTextValue(holder.putHolder.lastPrice, lastPricePut);
                setTextValue(holder.putHolder.lastQty, "(" + CommonUtilsWrapper.getBigQtyStrFromInt(item.getStrikeData().getAskItem().getVolume(), true) + ")");
                setTextValue(holder.putHolder.openInterest, "(" + CommonUtilsWrapper.getBigQtyStrFromInt(item.getStrikeData().getAskItem().getOpenInterest(), false) + ")");
                setSignedCount(holder.putHolder.netPosition, item.getStrikeData().getAskItem().getStrikeRank());
                setChangePercent(holder.putHolder.changePercent, item.getStrikeData().getAskItem());

                OptionsGreeks putGreek = item.getStrikeData().getAskItem().getGreeks();
                if (putGreek == null) {
                    setTextValue(holder.putHolder.delta, "");
                    setTextValue(holder.putHolder.gamma, "");
                    setTextValue(holder.putHolder.theta, "");
                    setTextValue(holder.putHolder.vega, "");
                    holder.putHolder.putBuyVol.setText("-");
                    holder.putHolder.putSellVol.setText("-");
                    break;
                }

                setNumberText(holder.putHolder.delta, putGreek.delta, 2, false, false);
                setNumberText(holder.putHolder.gamma, putGreek.gamma, 4, false, true);
                setNumberText(holder.putHolder.theta, putGreek.theta, 2, true, false);
                setNumberText(holder.putHolder.vega, putGreek.vega, 2, false, false);
                setPercentText(holder.putHolder.putBuyVol, putGreek.bidVolatility);
                setPercentText(holder.putHolder.putSellVol, putGreek.askVolatility);
                break;
        }
    }

    /**
     * Only stores the mode. Rows change the next time getView runs for them, which this method
     * does not trigger.
     */
    public void setDisplayMode(WatchListDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Inflates and binds a new row only when no recycled view is offered; otherwise the holder is
     * read back from the view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OptionsItem item = getItem(position);
        OptionsViewHolder holder;
        if (convertView == null) {
            holder = new OptionsViewHolder();
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.row_options_master, parent, false);
            holder.simpleRow = convertView.findViewById(R.id.simpleRow);
            // Each holder is bound within its own row, so identical ids resolve to that row's
            // views.
            bindSimpleViews(holder.simpleHolder, holder.simpleRow);
            holder.callGreeksRow = convertView.findViewById(R.id.callGreeksRow);
            bindGreeksViews(holder.callHolder, holder.callGreeksRow);
            // The container field found by bindSimpleViews is replaced with the whole greeks row
            // for the side this holder shows.
            holder.callHolder.callContainer = holder.callGreeksRow;
            holder.putGreeksRow = convertView.findViewById(R.id.putGreeksRow);
            bindGreeksViews(holder.putHolder, holder.putGreeksRow);
            holder.putHolder.putContainer = holder.putGreeksRow;
            convertView.setTag(holder);
        } else {
            holder = (OptionsViewHolder) convertView.getTag();
        }

        // Applied on every call, because a recycled row may have been shown in another mode.
        applyDisplayMode(holder, displayMode);

        // The strike is formatted with the group's getSortOrder and getCount. It is written into
        // all three layouts, with the entry's getStatus as the strike background colour, so it is
        // in place whichever layout is visible.
        String strike = CommonUtilsWrapper.getBidAskPriceFromLong(item.getStrikeData().getPrice(), item.getPriceFormat().getSortOrder(), item.getPriceFormat().getCount());
        holder.simpleHolder.strike.setText(strike);
        holder.simpleHolder.strikeContainer.setBackgroundColor(item.getStrikeData().getStatus());
        holder.callHolder.strike.setText(strike);
        holder.callHolder.strikeContainer.setBackgroundColor(item.getStrikeData().getStatus());
        holder.putHolder.strike.setText(strike);
        holder.putHolder.strikeContainer.setBackgroundColor(item.getStrikeData().getStatus());

        View.OnClickListener callClickListener = item.getCallClickListener();
        View.OnClickListener putClickListener = item.getPutClickListener();

        bindRow(holder, displayMode, item);

        return convertView;
    }

}
