package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chart axes' label formatting: quantities whole and grouped, prices with the product's decimals after two
 * spaces, through the trading library's formatting (its stand-in, loaded by the application).
 */
@RunWith(RobolectricTestRunner.class)
public class LabelFormatterTest {

    @Test
    public void quantitiesAreTruncatedAndGroupedAndPricesPrefixed() {
        IxveVioProviders.NumericLabelFormatter qty = new IxveVioProviders.NumericLabelFormatter();
        assertEquals("1,234,567", qty.formatLabel(1234567.9).toString());
        assertEquals("-2", qty.formatCursorLabel(-2.9).toString());

        IxveVioProviders.PrefixedLabelFormatter price = new IxveVioProviders.PrefixedLabelFormatter(2, 0);
        assertEquals("  195.51", price.formatLabel(195.51).toString());
    }
}
