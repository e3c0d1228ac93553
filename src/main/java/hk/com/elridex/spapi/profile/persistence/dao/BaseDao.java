package hk.com.elridex.spapi.profile.persistence.dao;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Base of the DAOs: the shared database and the deletes by broker and system that every table
 * keyed by BROKER_ID and SYSTEM_ID has.
 */
public class BaseDao {
	public final String TAG = getClass().getName();
	protected SQLiteDatabase db;

	public BaseDao(SQLiteDatabase db) {
		this.db = db;
	}

	public void deleteByBroker(String brokerId, String tableName) {
		try {
			db.delete(tableName, "BROKER_ID = ?", new String[]{brokerId});
		}catch(Exception e){
			Log.e(TAG, "deleteByBroker, err=", e);
		}
	}

	public void deleteBySystem(String brokerId, String systemId, String tableName) {
		try {
			db.delete(tableName, "BROKER_ID = ? AND SYSTEM_ID = ?", new String[]{brokerId, systemId});
		}catch(Exception e){
			Log.e(TAG, "deleteBySystem, err=", e);
		}
	}
}
