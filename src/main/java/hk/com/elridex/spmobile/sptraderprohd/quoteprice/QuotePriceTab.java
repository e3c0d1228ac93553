/*
 * Five constants naming the tabs of the quote price view.
 */
package hk.com.elridex.spmobile.sptraderprohd.quoteprice;

public enum QuotePriceTab {
	TICKER, BROKER, RELATED, CHART, INFO
}
