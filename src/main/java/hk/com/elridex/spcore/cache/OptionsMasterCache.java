package hk.com.elridex.spcore.cache;

import hk.com.elridex.pojo.analytics.OptionsGreeks;

import java.util.HashMap;
import java.util.Map;

/**
 * The greeks of each option product, kept so that each recalculation fills the same object.
 */
public class OptionsMasterCache {

  private Map<String, OptionsGreeks> greeksMap = new HashMap<String, OptionsGreeks>();

  public synchronized OptionsGreeks getOrCreate(String prodCode) {
    OptionsGreeks greeks = greeksMap.get(prodCode);
    if (greeks == null) {
      greeks = new OptionsGreeks();
      greeksMap.put(prodCode, greeks);
    }
    return greeks;
  }
}
