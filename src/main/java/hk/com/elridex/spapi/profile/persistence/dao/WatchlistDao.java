package hk.com.elridex.spapi.profile.persistence.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * The watch list page DAO under the name SpTraderDbHelper gives it.
 */
public class WatchlistDao extends ServiceLinkDao2 {

	public WatchlistDao(SQLiteDatabase db) {
		super(db);
	}
}
