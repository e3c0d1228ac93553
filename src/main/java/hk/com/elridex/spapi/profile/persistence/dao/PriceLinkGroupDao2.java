/*
 * Stores the items of watch list pages in WATCHLIST_ITEM, keyed by user, system and page id.
 * WHERE_PAGE and pageArgs build the shared filter and its bind values for every per-page
 * statement. addItem appends an item with the next sequence number, computed in the same SQL
 * statement. replaceItems rewrites a whole page with the caller's own numbers. The batch methods
 * wrap the single-item calls in one transaction, and isAllowedProduct looks across all of the
 * user's pages on the system.
 */
package hk.com.elridex.spapi.profile.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.com.elridex.spcore.cache.WatchListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for WATCHLIST_ITEM, the products of each watch list page of a user on a system.
 */
public class PriceLinkGroupDao2 extends BaseDao {
	/**
	 * The order of the placeholders must match the order pageArgs fills.
	 */
	private static final String WHERE_PAGE = "USER_ID = ? AND SYSTEM_ID = ? AND PAGE_ID = ?";

	public PriceLinkGroupDao2(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * The three page keys come first, then any extra values in the order given. For example,
	 * pageArgs("u", "s", 2, "P1") gives {"u", "s", "2", "P1"}.
	 */
	private static String[] pageArgs(String userId, String systemId, int pageId, String... more) {
		String[] args = new String[3 + more.length];
		args[0] = userId;
		args[1] = systemId;
		args[2] = String.valueOf(pageId);
		System.arraycopy(more, 0, args, 3, more.length);
		return args;
	}

	/**
	 * Items come in SEQ_NO order, then by creation time.
	 */
	public List<WatchListItem> getItems(String userId, String systemId, int pageId){
		List<WatchListItem> items = new ArrayList<WatchListItem>();

		Cursor c = null;
		try{
			// Items with equal SEQ_NO values are ordered by CREATE_TIME.
			c = db.rawQuery("SELECT * FROM WATCHLIST_ITEM WHERE " + WHERE_PAGE + " ORDER BY SEQ_NO, CREATE_TIME;",
					pageArgs(userId, systemId, pageId));
			while(c.moveToNext()){
				WatchListItem item = new WatchListItem();
				item.setProductCode(c.getString(c.getColumnIndex("PRODUCT_CODE")));
				item.setLastModifiedTime(c.getLong(c.getColumnIndex("CREATE_TIME")));
				item.setSeqNo(c.getInt(c.getColumnIndex("SEQ_NO")));
				items.add(item);
			}
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}finally{
			if( c != null ){
				c.close();
			}
		}

		return items;
	}

	/**
	 * The item goes after the page's last one. A product already on the page is left as it is.
	 */
	public void addItem(String userId, String systemId, int pageId, WatchListItem item){
		try{
			// The aggregate SELECT always yields exactly one row. On an empty page MAX is NULL, so
			// IFNULL gives 0; with SEQ_NO values 0, 1 and 4 the new item gets 5, and gaps are
			// kept. The first five bind values fill the new row and the last three feed
			// WHERE_PAGE.
			db.execSQL("INSERT OR IGNORE INTO WATCHLIST_ITEM (USER_ID, SYSTEM_ID, PAGE_ID, PRODUCT_CODE, CREATE_TIME, SEQ_NO) "
					+ "SELECT ?, ?, ?, ?, ?, IFNULL(MAX(SEQ_NO) + 1, 0) FROM WATCHLIST_ITEM WHERE " + WHERE_PAGE + ";",
					new Object[]{userId, systemId, pageId, item.getProductCode(), item.getLastModifiedTime(), userId, systemId, pageId});
		}catch(Exception e){
			Log.e(TAG, "addItem, err=", e);
		}
	}

	public void addItems(String userId, String systemId, int pageId, List<WatchListItem> items){
		// addItem catches its own errors, so an item that fails is logged and skipped while the
		// transaction still commits the others.
		db.beginTransaction();
		try{
			for(WatchListItem item : items){
				addItem(userId, systemId, pageId, item);
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Replaces the page's items with the given ones, keeping their own SEQ_NO.
	 */
	public void replaceItems(String userId, String systemId, int pageId, List<WatchListItem> items){
		db.beginTransaction();
		try{
			// The delete and the inserts share one transaction. If an insert throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back, so the page keeps
			// its old items.
			db.delete("WATCHLIST_ITEM", WHERE_PAGE, pageArgs(userId, systemId, pageId));
			for(WatchListItem item : items){
				ContentValues values = new ContentValues();
				values.put("USER_ID", userId);
				values.put("SYSTEM_ID", systemId);
				values.put("PAGE_ID", pageId);
				values.put("PRODUCT_CODE", item.getProductCode());
				values.put("CREATE_TIME", item.getLastModifiedTime());
				values.put("SEQ_NO", item.getSeqNo());
				// If the list holds the same product twice, the later entry replaces the earlier
				// one.
				db.insertWithOnConflict("WATCHLIST_ITEM", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "replaceItems, err=", e);
		}finally{
			db.endTransaction();
		}
	}

	public void deleteItem(String userId, String systemId, int pageId, WatchListItem item){
		try{
			db.delete("WATCHLIST_ITEM", WHERE_PAGE + " AND PRODUCT_CODE = ?", pageArgs(userId, systemId, pageId, item.getProductCode()));
		}catch(Exception e){
			Log.e(TAG, "deleteItem, err=", e);
		}
	}

	public void deleteItems(String userId, String systemId, int pageId, List<WatchListItem> items){
		// As in addItems, deleteItem swallows its own errors, so the transaction commits whatever
		// deletes succeeded.
		db.beginTransaction();
		try{
			for(WatchListItem item : items){
				deleteItem(userId, systemId, pageId, item);
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

	public void deleteByPageId(String userId, String systemId, int pageId){
		try{
			db.delete("WATCHLIST_ITEM", WHERE_PAGE, pageArgs(userId, systemId, pageId));
		}catch(Exception e){
			Log.e(TAG, "deleteByPageId, err=", e);
		}
	}

	/**
	 * A product may be added while none of the user's watch list pages on the system holds it.
	 */
	public boolean isAllowedProduct(String userId, String systemId, String productCode){
		boolean allowed = false;
		try{
			// A match on any page counts, not only the current page. If an error occurs, allowed
			// stays false and the product is refused.
			Cursor c = db.rawQuery("SELECT 1 FROM WATCHLIST_ITEM WHERE USER_ID = ? AND SYSTEM_ID = ? AND PRODUCT_CODE = ?;",
					new String[]{userId, systemId, productCode});
			allowed = c.getCount() == 0;
			c.close();
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}
		return allowed;
	}
}
