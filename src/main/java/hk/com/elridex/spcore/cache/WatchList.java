/*
 * Keeps watchlist items in insertion order, plus a map of their product codes so existence checks
 * need no list scan. add, delete and setDataList keep both structures in step, and every method is
 * synchronized.
 */
package hk.com.elridex.spcore.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchList {

  private List<WatchListItem> dataList = new ArrayList<WatchListItem>();
  private Map<String, Boolean> dataExistenceMap = new HashMap<String, Boolean>();

  /**
   * An item whose product code is already held is ignored, so the first one added stays.
   */
  public synchronized void add(WatchListItem item) {
    if (dataExistenceMap.containsKey(item.getProductCode())) {
      return;
    }

    dataList.add(item);
    dataExistenceMap.put(item.getProductCode(), true);
  }

  public synchronized void delete(WatchListItem item) {
    // List.remove uses WatchListItem.equals, so it removes the first item with the same product
    // code, even if it is a different object.
    dataList.remove(item);
    dataExistenceMap.remove(item.getProductCode());
  }

  public synchronized boolean exists(String prodCode) {
    return dataExistenceMap.containsKey(prodCode);
  }

  /**
   * Returns a copy of the held list, taken under the lock.
   */
  public synchronized List<WatchListItem> getDataList() {
    return new ArrayList<WatchListItem>(dataList);
  }

  /**
   * Adopts the given list as is, including any duplicates, and rebuilds the map from it; the map
   * then holds each code once.
   */
  public synchronized void setDataList(List<WatchListItem> dataList) {
    this.dataList = dataList;
    dataExistenceMap.clear();
    for (WatchListItem item : dataList) {
      dataExistenceMap.put(item.getProductCode(), true);
    }
  }
}
