package hk.com.elridex.spapi.profile.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.com.elridex.spcore.cache.WatchListPage;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for WATCHLIST, the named watch list pages of a user on a system.
 */
public class ServiceLinkDao2 extends BaseDao {

	public ServiceLinkDao2(SQLiteDatabase db) {
		super(db);
	}

	private List<WatchListPage> queryPages(String where, String[] args){
		List<WatchListPage> pages = new ArrayList<WatchListPage>();

		try{
			Cursor c = db.rawQuery("SELECT * FROM WATCHLIST WHERE " + where + " ORDER BY PAGE_ID;", args);
			try{
				while(c.moveToNext()){
					WatchListPage page = new WatchListPage();
					page.setId(c.getInt(c.getColumnIndex("PAGE_ID")));
					page.setName(c.getString(c.getColumnIndex("WATCHLIST_NAME")));
					pages.add(page);
				}
			}finally{
				c.close();
			}
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}

		return pages;
	}

	/**
	 * The pages in PAGE_ID order, in a list the caller may change.
	 */
	public List<WatchListPage> getPages(String userId, String systemId){
		return queryPages("USER_ID = ? AND SYSTEM_ID = ?", new String[]{userId, systemId});
	}

	/**
	 * Null when the page is not stored.
	 */
	public WatchListPage getPage(String userId, String systemId, int pageId){
		List<WatchListPage> pages = queryPages("USER_ID = ? AND SYSTEM_ID = ? AND PAGE_ID = ?",
				new String[]{userId, systemId, String.valueOf(pageId)});
		return pages.isEmpty() ? null : pages.get(0);
	}

	/**
	 * Inserts the page, or renames the stored one of the same id.
	 */
	public void savePage(String userId, String systemId, WatchListPage page){
		ContentValues values = new ContentValues();
		values.put("USER_ID", userId);
		values.put("SYSTEM_ID", systemId);
		values.put("PAGE_ID", page.getId());
		values.put("WATCHLIST_NAME", page.getName());

		try{
			db.insertWithOnConflict("WATCHLIST", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}catch(Exception e){
			Log.e(TAG, "savePage, err=", e);
		}
	}

	public void deletePage(String userId, String systemId, int pageId){
		try{
			db.delete("WATCHLIST", "USER_ID = ? AND SYSTEM_ID = ? AND PAGE_ID = ?", new String[]{userId, systemId, String.valueOf(pageId)});
		}catch(Exception e){
			Log.e(TAG, "deletePage, err=", e);
		}
	}
}
