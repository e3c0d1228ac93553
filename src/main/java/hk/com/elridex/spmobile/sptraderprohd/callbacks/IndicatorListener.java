package hk.com.elridex.spmobile.sptraderprohd.callbacks;

/**
 * Shows or hides one technical indicator overlay of the chart.
 */
public interface IndicatorListener {
    void showSmaIndicators();

    void hideSmaIndicators();

    void showEmaIndicators();

    void hideEmaIndicators();

    void showWmaIndicators();

    void hideWmaIndicators();

    void showBollingerIndicators();

    void hideBollingerIndicators();

    void showSarIndicators();

    void hideSarIndicators();
}
