/*
 * Stores and reads the quote, info and long-depth price-link endpoints of each site group for a
 * broker and system in the PRICELINK_GROUP table. insertAll walks parallel lists from the profile
 * data and writes three rows per site group through bindPriceLink, all in one transaction.
 * findGroups reads a broker and system's rows back and folds consecutive rows into PriceLinkGroup
 * objects, placing each LinkDef by its HOST_TYPE. Both public methods catch and log exceptions
 * rather than throwing them.
 */
package hk.com.elridex.spapi.profile.persistence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import hk.com.elridex.spapi.profile.json.SystemProfileData;
import hk.com.elridex.spapi.profile.persistence.dto.LinkDef;
import hk.com.elridex.spapi.profile.persistence.dto.PriceLinkGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PriceLinkGroupDao extends BaseDao {

	public PriceLinkGroupDao(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * Every id, host and port list is indexed by site-group position, so each must hold at least
	 * as many entries as getSitegroup(). A shorter list, a port string that is not an integer, or
	 * a null text value throws inside the try, which logs it and ends the transaction unmarked, so
	 * none of its rows are kept. When called from SystemProfileDao.insertAll, that failed nested
	 * transaction also makes the enclosing one roll back.
	 */
	public void insertAll(SystemProfileData systemProfileData){
		String brokerId = systemProfileData.getBrokerId();
		String systemId = systemProfileData.getSystemId();
		List<String> sitegroups = systemProfileData.getSitegroup(); 
		
		List<Integer> quoteLinkIds = systemProfileData.getPlinkId();
		List<String> quoteLinks = systemProfileData.getPlink();
		List<String> quoteLinkPorts = systemProfileData.getPlinkPort();
		
		List<Integer> infoLinkIds = systemProfileData.getInfolinkId();
		List<String> infoLinks = systemProfileData.getInfolink();
		List<String> infoLinkPorts = systemProfileData.getInfolinkPort();
		
		List<Integer> longLinkIds = systemProfileData.getLongdepthlinkId();
		List<String> longdepthlinks = systemProfileData.getLongdepthlink();
		List<String> longdepthlinkPorts = systemProfileData.getLongdepthlinkPort();
		
		try {
			String _SQL = "INSERT INTO PRICELINK_GROUP VALUES (?,?,?,?,?,?,?);";
			SQLiteStatement pstm = db.compileStatement(_SQL);
			
			db.beginTransaction();
			// Each site group yields three rows through the one compiled statement; two site
			// groups, for example, write six rows.
			for(int i=0; i<sitegroups.size(); i++){
				String siteGroup = sitegroups.get(i);
				
				//stored types: 0 = quote price link, 1 = info link, 2 = long depth link
				bindPriceLink(pstm, siteGroup, 
						quoteLinkIds.get(i), quoteLinks.get(i), Integer.valueOf(quoteLinkPorts.get(i)), 0, brokerId, systemId);
				
				bindPriceLink(pstm, siteGroup, 
						infoLinkIds.get(i), infoLinks.get(i), Integer.valueOf(infoLinkPorts.get(i)), 1, brokerId, systemId);
				
				bindPriceLink(pstm, siteGroup, 
						longLinkIds.get(i), longdepthlinks.get(i), Integer.valueOf(longdepthlinkPorts.get(i)), 2, brokerId, systemId);
				
			}
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "insertAll, err=", e);
		}finally{
			db.endTransaction();
		}
	}
	
	public List<PriceLinkGroup> findGroups(String brokerId, String systemId){
		List<PriceLinkGroup> linkGroups = new ArrayList<PriceLinkGroup>();
		Cursor c = null;
		
		// The list is never null: it is empty when nothing matches, and after an error it still
		// holds the groups built before the failing row.
		try{
			StringBuilder _sb = new StringBuilder();
			_sb.append("SELECT * FROM PRICELINK_GROUP WHERE BROKER_ID = ? AND SYSTEM_ID = ? ;");
			
			c = db.rawQuery(_sb.toString(), new String[]{brokerId, systemId});
			
			String siteGroup = null;
			
			PriceLinkGroup priceLinkGroup = null;
			while(c.moveToNext()){
				String siteGroup_t = c.getString(c.getColumnIndex("GROUP_NAME"));
				// A new group starts only when GROUP_NAME is non-empty and differs from the
				// previous row's. Rows with an empty name, or with the previous row's name, add
				// their link to the current group. A group is recognised only while its rows are
				// adjacent, so a name that reappears after another group yields a second object.
				if( !StringUtils.equals(siteGroup, siteGroup_t) && StringUtils.isNotEmpty(siteGroup_t) ){
					siteGroup = siteGroup_t;
					priceLinkGroup = new PriceLinkGroup();
					priceLinkGroup.setGroupName(siteGroup);
					
					linkGroups.add(priceLinkGroup);
				}
				
				LinkDef linkDef = new LinkDef();
				linkDef.Host = c.getString(c.getColumnIndex("HOST"));
				linkDef.Port = c.getInt(c.getColumnIndex("PORT"));
				linkDef.HostType = c.getInt(c.getColumnIndex("HOST_TYPE"));
				
				// Hosts are trimmed on read as bindPriceLink trims them on write, so padding never
				// reaches LinkDef.
				linkDef.Host = StringUtils.trim(linkDef.Host);
				
				// Rows read before the first named row are dropped here. Any HOST_TYPE outside the
				// three cases leaves the group untouched, and a later row of a matched type
				// replaces the earlier LinkDef.
				if( priceLinkGroup != null ){
					//host types are character codes: 'S' quote, 'X' info, 'W' long depth
					switch(linkDef.HostType){
					case 83:
						priceLinkGroup.setQuotePriceLinkDef(linkDef);
						break;
					case 88:
						priceLinkGroup.setInfoLinkDef(linkDef);
						break;
					case 87:
						priceLinkGroup.setLongPriceLinkDef(linkDef);
						break;
					}
				}
			}
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}finally{
			if( c != null ){
				c.close();
			}
		}

		
		return linkGroups;
	}
	
	/**
	 * Binds one row in the table's column order: group, id, trimmed host, port, type, broker,
	 * system. Clearing first leaves no value over from the previous row. Android's bindString
	 * rejects null, so a null group, host, broker or system id throws to insertAll's catch. Each
	 * call executes its insert at once.
	 */
	private void bindPriceLink(SQLiteStatement pstm, String siteGroup, int id, 
			String link, int port, int type, String brokerId, String systemId){
		pstm.clearBindings();
		pstm.bindString(1, siteGroup);
		pstm.bindLong(2, id);
		pstm.bindString(3, StringUtils.trim(link));
		pstm.bindLong(4, port);
		pstm.bindLong(5, type);
		pstm.bindString(6, brokerId);
		pstm.bindString(7, systemId);
		
		pstm.execute();
	}

}
