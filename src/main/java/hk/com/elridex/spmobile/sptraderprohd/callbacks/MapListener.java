package hk.com.elridex.spmobile.sptraderprohd.callbacks;

import java.util.Map;

/**
 * Gets the parameters parsed from a page.
 */
public interface MapListener {
    void onMapChanged(Map<String, String> params);
}
