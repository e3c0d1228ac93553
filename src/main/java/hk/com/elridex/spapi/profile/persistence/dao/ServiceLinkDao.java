/*
 * Keeps each system's service URLs in SERVICE_LINKS as rows of two key strings, a link id stored
 * as text, and a URL. insertWebLinks writes the web links that SystemProfileData carries after
 * buildWebLinks gathers them into an id-to-URL map. insertServiceLinks writes the list from
 * EnhancedSystemProfileData. findServiceLinks reads all of a broker and system's rows into one
 * ServiceLink, and the two delete methods remove rows on either side of a numeric id boundary.
 * Each method catches and logs its exceptions, so callers see failures only as missing rows.
 */
package hk.com.elridex.spapi.profile.persistence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.profile.json.EnhancedSystemProfileData;
import hk.com.elridex.spapi.profile.json.ServiceLinks;
import hk.com.elridex.spapi.profile.json.SystemProfileData;
import hk.com.elridex.spapi.profile.persistence.dto.ServiceLink;
import hk.com.elridex.spapi.profile.web.LocalePrefixUtil;

import java.util.HashMap;
import java.util.Map;

public class ServiceLinkDao extends BaseDao {

	public ServiceLinkDao(SQLiteDatabase db) {
		super(db);
	}
	
	//build the id and url mapping
	private Map<Integer, String> buildWebLinks(SystemProfileData profileData){
		// Keys are the integer values of WebId constants; if two constants share a value the later
		// put wins. A getter returning null leaves a null URL in the map, and binding it makes
		// insertWebLinks throw and roll back.
		Map<Integer, String> linkMap = new HashMap<Integer, String>();
		
		//add links to map
		linkMap.put(Integer.valueOf( WebId.WEBID_WEBCHART.getValue() ), profileData.getChartLink());
		linkMap.put(Integer.valueOf( WebId.WEBID_ACCOUNTSEARCH_REST.getValue() ), profileData.getAccsrchLink());
		linkMap.put(Integer.valueOf( WebId.WEBID_SEARCH_REST.getValue() ), profileData.getProdsrchLink());
		linkMap.put(Integer.valueOf( WebId.WEBID_CATEGORY_REST.getValue() ), profileData.getCategoryLink());
		linkMap.put(Integer.valueOf( WebId.WEBID_PRODUCTINFO.getValue() ), profileData.getProdinfoLink());
		
		linkMap.put(Integer.valueOf( WebId.WEBID_HELP.getValue() ), profileData.getHelpLink());
		linkMap.put(Integer.valueOf( WebId.WEBID_DISCLAIMER.getValue() ), profileData.getDisclaimerLink());//disclaimer
		
		linkMap.put(Integer.valueOf( WebId.WEBID_PRICE_PORTAL.getValue() ), profileData.getPricePortalLink());
		linkMap.put(Integer.valueOf( WebId.WEBID_BROKER_PORTAL.getValue() ), profileData.getBrokerPortalLink());
		linkMap.put(Integer.valueOf( WebId.WEBID_TRADER_REPORT.getValue() ), profileData.getTraderReportLink());
		linkMap.put(Integer.valueOf( WebId.WEBID_SEARCH_PORTAL.getValue() ), profileData.getSearchPortalLink());
		
		linkMap.put(Integer.valueOf( WebId.WEBID_PUSH_NOTIF_REG.getValue() ), profileData.getNotificationRegiter());
		
		linkMap.put(Integer.valueOf( WebId.WEBID_MESSAGE_PORTAL.getValue() ), profileData.getMessagePortalLink());
		
		return linkMap;
	}
	
	/**
	 * The first column takes the prefix LocalePrefixUtil derives from the system id, in the slot
	 * where insertWebLinks puts the broker id. findServiceLinks therefore finds these rows when
	 * that prefix is passed as brokerId.
	 */
	public void insertServiceLinks(EnhancedSystemProfileData profileData){
		String systemId = profileData.getSystemId();
		String langPrefix = LocalePrefixUtil.parseLangPrefix(systemId);
		
		try {
			String _SQL = "INSERT INTO SERVICE_LINKS VALUES (?,?,?,?);";
			SQLiteStatement pstm = db.compileStatement(_SQL);
			
			db.beginTransaction();
			
			// A null service-link list throws here and, like any bind failure, leaves the
			// transaction unmarked so no row from this call is kept. Ids are stored as decimal
			// text, e.g. 1001 as "1001".
			for( ServiceLinks serviceLinks : profileData.getServiceLinks() ){
				pstm.clearBindings();
				
				String linkId = String.valueOf(serviceLinks.getId());
				String url = serviceLinks.getUrl();
				
				pstm.bindString(1, langPrefix);
				pstm.bindString(2, systemId);
				pstm.bindString(3, linkId);
				pstm.bindString(4, url);
				
				pstm.execute();
			}
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "insertAll, err=", e);
		}finally{
			db.endTransaction();
		}
	}
	
	public void insertWebLinks(SystemProfileData profileData){
		String brokerId = profileData.getBrokerId();
		String systemId = profileData.getSystemId();
		
		// HashMap iteration order is unspecified, so rows go in no fixed order; reads key by link
		// id, so order does not matter.
		Map<Integer, String> linkMap = buildWebLinks(profileData);
		
		try {
			String _SQL = "INSERT INTO SERVICE_LINKS VALUES (?,?,?,?);";
			SQLiteStatement pstm = db.compileStatement(_SQL);
			
			db.beginTransaction();
			
			for( Map.Entry<Integer, String> linkEntry : linkMap.entrySet() ){
				pstm.clearBindings();
				
				String linkId = String.valueOf(linkEntry.getKey());
				String url = linkEntry.getValue();
				
				pstm.bindString(1, brokerId);
				pstm.bindString(2, systemId);
				pstm.bindString(3, linkId);
				pstm.bindString(4, url);
				
				pstm.execute();
			}
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "insertAll, err=", e);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Returns a new ServiceLink even when nothing matches. A LINK_ID that is not an integer stops
	 * the loop at that row, the inner finally closes the cursor, and the links read before it are
	 * still returned.
	 */
	public ServiceLink findServiceLinks(String brokerId, String systemId){
		ServiceLink serviceLink = new ServiceLink();
		
		try {
			Cursor c = db.rawQuery("SELECT * FROM SERVICE_LINKS WHERE BROKER_ID = ? AND SYSTEM_ID = ?;", new String[]{brokerId, systemId});
			try{
				while( c.moveToNext() ){
					String linkId = c.getString(c.getColumnIndex("LINK_ID"));
					String url = c.getString(c.getColumnIndex("URL"));
					
					serviceLink.addLink(Integer.valueOf(linkId), url);
				}
			}finally{
				c.close();
			}
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}
		
		return serviceLink;
	}
	
	/**
	 * The CAST gives LINK_ID integer affinity, so SQLite converts the bound text limit to a number
	 * and compares numerically. With limit "1000", ids "200" and "999" are deleted while "1000"
	 * and "1500" stay; a plain text comparison would have kept "200".
	 */
	public void deleteLowerLinks(String brokerId, String systemId, String lowLimitLinkId){
		try {
			String _SQL = "DELETE FROM SERVICE_LINKS WHERE BROKER_ID = ? AND SYSTEM_ID = ? AND CAST(LINK_ID as INTEGER) < ?;";
			SQLiteStatement pstm = db.compileStatement(_SQL);
			
			pstm.bindString(1, brokerId);
			pstm.bindString(2, systemId);
			pstm.bindString(3, lowLimitLinkId);
			
			db.beginTransaction();
			pstm.execute();
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "deleteAllBasic, err=", e);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * For the same limit this and deleteLowerLinks split a system's rows with no overlap and no
	 * gap, since < and >= cover every integer once. SystemProfileDao.insertAll uses only the lower
	 * side, with "1000".
	 */
	public void deleteUpperLinks(String brokerId, String systemId, String limitLinkId){
		try {
			String _SQL = "DELETE FROM SERVICE_LINKS WHERE BROKER_ID = ? AND SYSTEM_ID = ? AND CAST(LINK_ID as INTEGER) >= ?;";
			SQLiteStatement pstm = db.compileStatement(_SQL);
			
			pstm.bindString(1, brokerId);
			pstm.bindString(2, systemId);
			pstm.bindString(3, limitLinkId);
			
			db.beginTransaction();
			pstm.execute();
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "deleteAllExtra, err=", e);
		}finally{
			db.endTransaction();
		}
	}

}
