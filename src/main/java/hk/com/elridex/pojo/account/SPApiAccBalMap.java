package hk.com.elridex.pojo.account;

import java.util.HashMap;
import java.util.Map;

/**
 * An account's cash balances keyed by currency.
 */
public class SPApiAccBalMap {

    private Map<String, SPApiAccBal> cacheMap = new HashMap<String, SPApiAccBal>();

    public synchronized void clearAll() {
        cacheMap.clear();
    }

    public synchronized void delete(String ccy) {
        cacheMap.remove(ccy);
    }

    public synchronized SPApiAccBal get(String ccy) {
        return cacheMap.get(ccy);
    }

    /**
     * Returns a copy of the held map.
     */
    public synchronized Map<String, SPApiAccBal> getCacheMap() {
        return new HashMap<String, SPApiAccBal>(cacheMap);
    }

    /**
     * A balance replaces the one held for the same Ccy.
     */
    public synchronized void saveOrUpdate(SPApiAccBal balance) {
        cacheMap.put(balance.Ccy, balance);
    }
}
