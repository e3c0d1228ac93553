package hk.com.elridex.spcore.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watch lists keyed by page id. A page is loaded once with load; add, delete and exists act only
 * on loaded pages, so a page that was never loaded is still read from the store in full.
 */
public class WatchListCache {

  private Map<Integer, WatchList> pageMap = new HashMap<Integer, WatchList>();

  public synchronized void add(int pageId, WatchListItem item) {
    WatchList watchList = pageMap.get(pageId);
    if (watchList != null) {
      watchList.add(item);
    }
  }

  public synchronized void delete(int pageId, WatchListItem item) {
    WatchList watchList = pageMap.get(pageId);
    if (watchList != null) {
      watchList.delete(item);
    }
  }

  public synchronized void deleteByPageId(int pageId) {
    pageMap.remove(pageId);
  }

  public synchronized boolean exists(int pageId, String prodCode) {
    WatchList watchList = pageMap.get(pageId);
    return watchList != null && watchList.exists(prodCode);
  }

  public synchronized WatchList get(int pageId) {
    return pageMap.get(pageId);
  }

  public synchronized boolean isLoaded(int pageId) {
    return pageMap.containsKey(pageId);
  }

  /**
   * Replaces the page with the given items.
   */
  public synchronized void load(int pageId, List<WatchListItem> dataList) {
    WatchList watchList = new WatchList();
    watchList.setDataList(dataList);
    pageMap.put(pageId, watchList);
  }
}
