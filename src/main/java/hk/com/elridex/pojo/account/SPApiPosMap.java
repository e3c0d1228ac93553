package hk.com.elridex.pojo.account;

import java.util.HashMap;
import java.util.Map;

/**
 * An account's positions keyed by product code.
 */
public class SPApiPosMap {

    private Map<String, SPApiPos> cacheMap = new HashMap<String, SPApiPos>();

    public synchronized void clearAll() {
        cacheMap.clear();
    }

    public synchronized SPApiPos get(String prodCode) {
        return cacheMap.get(prodCode);
    }

    /**
     * Returns a copy of the held map, taken under the lock, as the trading thread refills the map while screens walk it.
     */
    public synchronized Map<String, SPApiPos> getCacheMap() {
        return new HashMap<String, SPApiPos>(cacheMap);
    }

    /**
     * A position replaces the one held for the same ProdCode.
     */
    public synchronized void saveOrUpdate(SPApiPos position) {
        cacheMap.put(position.ProdCode, position);
    }
}
