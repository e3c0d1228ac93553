package hk.com.elridex.spapi.profile.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.com.elridex.spapi.profile.json.SystemProfileData;
import hk.com.elridex.spapi.profile.persistence.dto.TServerLink;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for TSERVER_LINKS, the trading servers (login hosts) of each system, kept in SEQ_NO order.
 */
public class ServerLinkDao extends BaseDao {

	public ServerLinkDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * loginhostName is parallel to loginhost. A shorter name list or a null entry throws, the
	 * error is logged and no row of this call is kept.
	 */
	public void insertAll(SystemProfileData systemProfileData){
		List<String> hosts = systemProfileData.getLoginhost();
		List<String> hostNames = systemProfileData.getLoginhostName();

		try {
			db.beginTransaction();
			for(int i=0; i<hosts.size(); i++){
				ContentValues values = new ContentValues();
				values.put("HOST_NAME", hostNames.get(i));
				values.put("HOST", hosts.get(i).trim());
				values.put("SEQ_NO", i);
				values.put("BROKER_ID", systemProfileData.getBrokerId());
				values.put("SYSTEM_ID", systemProfileData.getSystemId());
				db.insertOrThrow("TSERVER_LINKS", null, values);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "insertAll, err=", e);
		}finally{
			db.endTransaction();
		}
	}

	public List<TServerLink> findServerLinks(String brokerId, String systemId){
		List<TServerLink> links = new ArrayList<TServerLink>();

		Cursor c = null;
		try{
			c = db.rawQuery("SELECT * FROM TSERVER_LINKS WHERE BROKER_ID = ? AND SYSTEM_ID = ? ORDER BY SEQ_NO;", new String[]{brokerId, systemId});

			while(c.moveToNext()){
				TServerLink link = new TServerLink();
				link.setHostDesc(c.getString(c.getColumnIndex("HOST_NAME")));
				link.setHost(c.getString(c.getColumnIndex("HOST")));
				links.add(link);
			}
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}finally{
			if( c != null ){
				c.close();
			}
		}

		return links;
	}
}
