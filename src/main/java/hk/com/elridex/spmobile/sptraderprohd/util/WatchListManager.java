/*
 * Manages watch-list pages and their product items for the signed-in user. Every store call is
 * keyed by the system user id and session id, read fresh from the proxy's user context each time.
 * Items pass through an in-memory WatchListCache that getItems fills lazily; each add, remove or
 * replace updates it before the matching item-store call. containsItem reads only that cache. Page
 * records live in a separate store, and page id 1 is the default list, filled in when no record
 * exists.
 */
package hk.com.elridex.spmobile.sptraderprohd.util;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.profile.persistence.dao.PriceLinkGroupDao2;
import hk.com.elridex.spapi.profile.persistence.dao.ServiceLinkDao2;
import hk.com.elridex.spcore.cache.WatchListCache;
import hk.com.elridex.spcore.cache.WatchListItem;
import hk.com.elridex.spcore.cache.WatchListPage;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class WatchListManager {
    /**
     * Supplies the user id, session id and language for every call.
     */
    private SPNativeApiProxyWrapper wrapper;
    private WatchListCache cache;
    private PriceLinkGroupDao2 itemStore;
    private ServiceLinkDao2 pageStore;

    public WatchListManager(SPNativeApiProxyWrapper wrapper, WatchListCache cache, PriceLinkGroupDao2 itemStore, ServiceLinkDao2 linkDao) {
        this.wrapper = wrapper;
        this.cache = cache;
        this.itemStore = itemStore;
        this.pageStore = linkDao;
    }

    /**
     * Returns the store's list with a default page inserted at index 0 only when no stored page
     * has id 1. A stored page 1 keeps its stored position and name.
     */
    public List<WatchListPage> getPages() {
        String sysUserId = this.wrapper.getUserContext().getSysUserId();
        String sessionId = this.wrapper.getUserContext().getSessionId();
        List<WatchListPage> pageList = this.pageStore.getPages(sysUserId, sessionId);
        boolean hasDefaultWatchlistPage = false;
        for (WatchListPage watchListPage : pageList) {
            if (watchListPage.getId() == 1) {
                hasDefaultWatchlistPage = true;
                break;
            }
        }
        // Page id 1 is the default watch list; it is always listed first.
        if (!hasDefaultWatchlistPage) {
            WatchListPage defaultPage = new WatchListPage();
            defaultPage.setId(1);
            defaultPage.setName(TextRegistry.getText(this.wrapper.getLanguage(), TextKey.WATCHLIST));
            pageList.add(0, defaultPage);
        }
        return pageList;
    }

    public List<WatchListItem> getItems(int pageId) {
        String sysUserId = this.wrapper.getUserContext().getSysUserId();
        String sessionId = this.wrapper.getUserContext().getSessionId();
        List<WatchListItem> dataList;
        // The first request for a page reads from the store and loads the cache. Later requests
        // return the cache's list and skip the store.
        if (this.cache.isLoaded(pageId)) {
            dataList = this.cache.get(pageId).getDataList();
        } else {
            dataList = this.itemStore.getItems(sysUserId, sessionId, pageId);
            this.cache.load(pageId, dataList);
        }
        return dataList;
    }

    public void addItem(int pageId, String productCode) {
        // Null or empty codes are ignored before either the cache or the store is touched.
        if(StringUtils.isEmpty(productCode)){
            return;
        }
        String sysUserId = this.wrapper.getUserContext().getSysUserId();
        String sessionId = this.wrapper.getUserContext().getSessionId();
        WatchListItem watchListItem = new WatchListItem();
        watchListItem.setProductCode(productCode);
        // Timestamped in milliseconds. No sequence number is set here, unlike setItems.
        watchListItem.setLastModifiedTime(System.currentTimeMillis());
        this.cache.add(pageId, watchListItem);
        this.itemStore.addItem(sysUserId, sessionId, pageId, watchListItem);
    }

    /**
     * The cache is updated item by item, while the store receives a single batch after the loop.
     * Codes are not checked for emptiness here.
     */
    public void addItems(int pageId, List<String> codeList) {
        String sysUserId = this.wrapper.getUserContext().getSysUserId();
        String sessionId = this.wrapper.getUserContext().getSessionId();
        List<WatchListItem> productList = new ArrayList<>();
        for (String code : codeList) {
            WatchListItem watchListItem = new WatchListItem();
            watchListItem.setProductCode(code);
            watchListItem.setLastModifiedTime(System.currentTimeMillis());
            this.cache.add(pageId, watchListItem);
            productList.add(watchListItem);
        }
        this.itemStore.addItems(sysUserId, sessionId, pageId, productList);
    }

    public void savePage(WatchListPage page) {
        String sysUserId = this.wrapper.getUserContext().getSysUserId();
        String sessionId = this.wrapper.getUserContext().getSessionId();
        this.pageStore.savePage(sysUserId, sessionId, page);
    }

    public boolean isAllowedProduct(String prodCode) {
        String sysUserId = this.wrapper.getUserContext().getSysUserId();
        String sessionId = this.wrapper.getUserContext().getSessionId();
        return this.itemStore.isAllowedProduct(sysUserId, sessionId, prodCode);
    }

    /**
     * True as soon as any page has an id other than the default 1. Null or empty lists give false.
     */
    public boolean hasCustomPage(List<WatchListPage> pages) {
        if (CollectionUtils.isEmpty(pages)) {
            return false;
        }
        boolean hasCustomPage = false;
        for (WatchListPage page : pages) {
            if (page.getId() != 1) {
                hasCustomPage = true;
                break;
            }
        }
        return hasCustomPage;
    }

    /**
     * Deletes only the page's items from cache and store. The page record itself stays; clearPage
     * is the method that also removes it.
     */
    public void removePage(int pageId) {
        String sysUserId = this.wrapper.getUserContext().getSysUserId();
        String sessionId = this.wrapper.getUserContext().getSessionId();
        this.cache.deleteByPageId(pageId);
        this.itemStore.deleteByPageId(sysUserId, sessionId, pageId);
    }

    public void removeItem(int pageId, String productCode) {
        if(StringUtils.isEmpty(productCode)){
            return;
        }
        String sysUserId = this.wrapper.getUserContext().getSysUserId();
        String sessionId = this.wrapper.getUserContext().getSessionId();
        // The item passed for deletion carries only the product code; no timestamp or sequence
        // number is set.
        WatchListItem watchListItem = new WatchListItem();
        watchListItem.setProductCode(productCode);
        this.cache.delete(pageId, watchListItem);
        this.itemStore.deleteItem(sysUserId, sessionId, pageId, watchListItem);
    }

    public void setItems(int pageId, List<String> codeList) {
        String sysUserId = this.wrapper.getUserContext().getSysUserId();
        String sessionId = this.wrapper.getUserContext().getSessionId();
        List<WatchListItem> itemList = new ArrayList<>();
        // All items share one timestamp and get sequence numbers from 0 in list order, e.g.
        // ["A","B","C"] become 0, 1, 2.
        long currentMills = System.currentTimeMillis();
        int newSeqNo = 0;
        for (String code : codeList) {
            WatchListItem watchListItem = new WatchListItem();
            watchListItem.setProductCode(code);
            watchListItem.setLastModifiedTime(currentMills);
            watchListItem.setSeqNo(newSeqNo);
            itemList.add(watchListItem);
            newSeqNo++;
        }
        // The cache is reloaded with the new list before the store replaces the page's items
        // wholesale.
        this.cache.load(pageId, itemList);
        this.itemStore.replaceItems(sysUserId, sessionId, pageId, itemList);
    }

    public void clearPage(int pageId) {
        String sysUserId = this.wrapper.getUserContext().getSysUserId();
        String sessionId = this.wrapper.getUserContext().getSessionId();
        // Items go first via removePage, then the page record is deleted.
        removePage(pageId);
        this.pageStore.deletePage(sysUserId, sessionId, pageId);
    }

    public void removeItems(int pageId, List<String> codeList) {
        String sysUserId = this.wrapper.getUserContext().getSysUserId();
        String sessionId = this.wrapper.getUserContext().getSessionId();
        List<WatchListItem> itemList = new ArrayList<>();
        for (String code : codeList) {
            WatchListItem watchListItem = new WatchListItem();
            watchListItem.setProductCode(code);
            watchListItem.setLastModifiedTime(System.currentTimeMillis());
            this.cache.delete(pageId, watchListItem);
            itemList.add(watchListItem);
        }
        this.itemStore.deleteItems(sysUserId, sessionId, pageId, itemList);
    }

    public boolean containsItem(int pageId, String prodCode) {
        return this.cache.exists(pageId, prodCode);
    }

    /**
     * Alias of containsItem. hasMultiplePages below likewise just returns hasCustomPage.
     */
    public boolean contains(int pageId, String prodCode) {
        return containsItem(pageId, prodCode);
    }

    public boolean hasMultiplePages(List<WatchListPage> pages) {
        return hasCustomPage(pages);
    }

    public WatchListPage getPage(int pageId) {
        String sysUserId = this.wrapper.getUserContext().getSysUserId();
        String sessionId = this.wrapper.getUserContext().getSessionId();
        WatchListPage page = this.pageStore.getPage(sysUserId, sessionId, pageId);
        // A page id with no stored record still yields a page, named with the localized watch-list
        // title.
        if (page == null) {
            page = new WatchListPage();
            page.setId(pageId);
            page.setName(TextRegistry.getText(this.wrapper.getLanguage(), TextKey.WATCHLIST));
        }
        return page;
    }
}
