package hk.com.elridex.pojo.analytics;

/**
 * Greeks and implied volatilities of one option, filled by
 * SPNativeApiProxyWrapper.getEuropeanOptionsGreeks.
 */
public class OptionsGreeks {
    public double delta;
    public double gamma;
    public double theta;
    public double vega;
    public double bidVolatility;
    public double askVolatility;
}
