/*
 * Assembles system profiles, and the connection profiles built on them, from SYSTEM_PROFILES and
 * the link tables, using four helper DAOs on this object's database. readProfile turns the current
 * cursor row into a SystemProfile and fills its server links, price-link groups and service links
 * through the helpers. queryConnectionProfiles pairs those profiles with stored login profiles,
 * appends self-created ones and sorts the result. insertAll writes downloaded profile data with
 * all its links inside one outer transaction, into which each helper's own transaction nests.
 */
package hk.com.elridex.spapi.profile.persistence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import hk.com.elridex.spapi.profile.json.SystemProfileData;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.LoginProfile;
import hk.com.elridex.spapi.profile.persistence.dto.PriceLinkGroup;
import hk.com.elridex.spapi.profile.persistence.dto.ServiceLink;
import hk.com.elridex.spapi.profile.persistence.dto.SystemProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SystemProfileDao extends BaseDao{
	/**
	 * The helpers are built in the constructor on the same SQLiteDatabase, so their transactions
	 * nest inside this DAO's.
	 */
	private ServerLinkDao serverLinkDao;
	private PriceLinkGroupDao priceLinkDao;
	private ServiceLinkDao serviceLinkDao;
	private ExtraLinkDao extraLinkDao;

	public SystemProfileDao(SQLiteDatabase db) {
		super(db);
		serverLinkDao = new ServerLinkDao(db);
		priceLinkDao = new PriceLinkGroupDao(db);
		serviceLinkDao = new ServiceLinkDao(db);
		extraLinkDao = new ExtraLinkDao(db);
	}
	
	/**
	 * Reads only the row the cursor is already on. Besides the names it issues three more queries
	 * per row, so listing N profiles costs 3N extra queries.
	 */
	private SystemProfile readProfile(Cursor c) {
		SystemProfile systemProfile = new SystemProfile();
		
		String systemId = c.getString(c.getColumnIndex("SYSTEM_ID"));
		String brokerId = c.getString(c.getColumnIndex("BROKER_ID"));
		systemProfile.setSystemId(systemId);
		systemProfile.setBrokerId(brokerId);
		
		systemProfile.setProfileNameEN(c.getString(c.getColumnIndex("PROFILE_NAME_EN")));
		systemProfile.setProfileNameZHHK(c.getString(c.getColumnIndex("PROFILE_NAME_ZH_HK")));
		systemProfile.setProfileNameZHCN(c.getString(c.getColumnIndex("PROFILE_NAME_ZH_CN")));
		
		systemProfile.settServerLinkList(serverLinkDao.findServerLinks(brokerId, systemId));
		
		List<PriceLinkGroup> priceLinkGroups = priceLinkDao.findGroups(brokerId, systemId);
		systemProfile.setPriceLinkGroupList(priceLinkGroups);
		
		ServiceLink serviceLinks = serviceLinkDao.findServiceLinks(brokerId, systemId);
		systemProfile.setServiceLink(serviceLinks);
		
		return systemProfile;
	}
	
	public ServiceLinkDao getServiceLinkDao() {
		return serviceLinkDao;
	}

	public ExtraLinkDao getExtraLinkDao() {
		return extraLinkDao;
	}

	/**
	 * 
	 * @param brokerId
	 * @param includeSelfCreated
	 *            if true, self created login profiles are added as well;
	 *            otherwise, only profiles linked to saved system profiles are returned
	 * @return
	 */
	public List<ConnectionProfile> queryConnectionProfiles(String brokerId, boolean includeSelfCreated){
		List<ConnectionProfile> profiles = new ArrayList<ConnectionProfile>();
		
		List<LoginProfile> loginProfiles = null;
		
		// Null and empty brokerId both mean every broker, both here and in the SQL below, so the
		// query text and its argument array always agree.
		if( StringUtils.isNotEmpty(brokerId) ){
			loginProfiles = extraLinkDao.findLoginProfiles(brokerId);
		}else{
			loginProfiles = extraLinkDao.findAllLoginProfiles();
		}
		
		Map<String, LoginProfile> loginProfileMap = new HashMap<String, LoginProfile>();
		Map<String, SystemProfile> savedProfileMap = new HashMap<String, SystemProfile>();
		
		List<LoginProfile> selfCreatedProfiles = new ArrayList<LoginProfile>();
		
		// Only login profiles that are not self-created go in the map, keyed by system id; of two
		// with the same id, the later one in the list wins. Self-created ones are held back for
		// the optional second pass.
		for(LoginProfile loginProfile : loginProfiles){
			if( loginProfile.isSelfCreate() ){
				selfCreatedProfiles.add(loginProfile);
			}else{
				loginProfileMap.put(loginProfile.getSystemId(), loginProfile);
			}
		}
		
		//query for linked system profiles
		StringBuilder _sb = new StringBuilder();
		_sb.append("SELECT * FROM SYSTEM_PROFILES");
		
		if( StringUtils.isNotEmpty(brokerId) ){
			_sb.append(" WHERE BROKER_ID = ? ");
		}
		
		_sb.append(" ORDER BY SYSTEM_ID;");
		
		String sql = _sb.toString();
		
		Cursor c = null;
		try{
			
			if( StringUtils.isEmpty(brokerId) ){
				c = db.rawQuery(sql, null);
			}else{
				c = db.rawQuery(sql, new String[]{brokerId});
			}
			
			while( c.moveToNext() ){
				ConnectionProfile profile = new ConnectionProfile();
				
				SystemProfile systemProfile = readProfile(c);
				String systemId = systemProfile.getSystemId();
				
				LoginProfile loginProfile = null;
				
				// A system profile with no stored login profile gets a synthetic one, not
				// self-created and named by the English profile name. Every row of the query
				// therefore yields exactly one entry.
				if( loginProfileMap.containsKey(systemId) ){
					loginProfile = loginProfileMap.get(systemId);//step.1, assign the login profile 
				}else{
					loginProfile = new LoginProfile();
					loginProfile.setSelfCreate(false);
					loginProfile.setSystemId(systemId);
					loginProfile.setProfileName(systemProfile.getProfileNameEN());
				}
				
				profile.setLoginProfile(loginProfile);
				
				profile.setLinkedSystemProfile(systemProfile);//step.2 assign system profile
				// The self-created pass looks profiles up here, so a self-created entry for a
				// saved system id points at the same SystemProfile instance as the saved entry.
				savedProfileMap.put(systemId, systemProfile);
				
				profiles.add(profile);
			}
			
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}finally{
			if( c != null ){
				c.close();
			}
		}
		
		//add self created login profile
		if( includeSelfCreated ){
			for(LoginProfile selfCreatedProfile : selfCreatedProfiles){
				ConnectionProfile _profile = new ConnectionProfile();
				_profile.setLoginProfile(selfCreatedProfile);//step.1, assign login profile
				_profile.setLinkedSystemProfile( savedProfileMap.get(selfCreatedProfile.getSystemId()) );  //in case the system id don't have saved system info, it will return null
				
				profiles.add(_profile);
			}
		}
		
		//sort all profiles
		Collections.sort(profiles, new Comparator<ConnectionProfile>() {
			@Override
			public int compare(ConnectionProfile lhs, ConnectionProfile rhs) {
				// Entries order by system id, taken from the linked system profile or, when there
				// is none, from the login profile. Equal ids with both sides linked order by last
				// update time; otherwise they compare equal and, as Collections.sort is stable,
				// keep insertion order. Example: saved "B" and "C" plus an unlinked self-created
				// "A" sort to A, B, C.
				SystemProfile l = lhs.getLinkedSystemProfile();
				SystemProfile r = rhs.getLinkedSystemProfile();
				String lId = l != null ? l.getSystemId() : lhs.getLoginProfile().getSystemId();
				String rId = r != null ? r.getSystemId() : rhs.getLoginProfile().getSystemId();
				if( StringUtils.equals(lId, rId) ){
					if( l == null || r == null ){
						return 0;
					}
					return Long.compare(l.getLastUpdateTime(), r.getLastUpdateTime());
				}else{
					return lId.compareTo(rId);
				}
			}
		});
		
		return profiles;
	}
	
	/**
	 * Passes null, so neither the login-profile lookup nor the SQL filters by broker.
	 */
	public List<ConnectionProfile> queryAllConnectionProfiles(boolean includeSelfCreated){
		return queryConnectionProfiles(null, includeSelfCreated);
	}
	
	/**
	 * profileExists matches the system id alone, across brokers, and updateBasic also filters only
	 * by system id. An existing id therefore renames every row with it, and only a new id gets
	 * insertBasic and a fresh timestamp.
	 */
	public void saveProfile(SystemProfile systemProfile){
		if( profileExists(systemProfile.getSystemId()) ){
			updateBasic(systemProfile);
		}else{
			insertBasic(systemProfile);
		}
	}
	
	/**
	 * Only SYSTEM_PROFILES is passed to deleteByBroker; no link table is named here.
	 */
	public void deleteBroker(String brokerId){
		deleteByBroker(brokerId, "SYSTEM_PROFILES");
	}
	
	/**
	 * For each system this writes the profile row, then refills the server links and price-link
	 * groups after clearing that system's rows. It deletes service links with ids below 1000 and
	 * writes the web links, leaving ids from 1000 up in place. The helpers catch their own errors,
	 * but a failed nested transaction still makes the outer endTransaction roll back, so one bad
	 * system discards the whole array's writes.
	 */
	public void insertAll(SystemProfileData[] systems){
		try {
			String _SQL = "INSERT INTO SYSTEM_PROFILES VALUES (?,?,?,?,?,?);";
			SQLiteStatement pstm = db.compileStatement(_SQL);
			
			db.beginTransaction();
			for( SystemProfileData data : systems ){
				pstm.clearBindings();

				pstm.bindString(1, data.getBrokerId());
				pstm.bindString(2, data.getSystemId());
				pstm.bindString(3, data.getProfileName());
				pstm.bindString(4, data.getProfileName1());
				pstm.bindString(5, data.getProfileName2());
				// The downloaded last-update value fills column 6, the slot insertBasic fills with
				// the current time.
				pstm.bindLong(6, data.getLastupdate());
				
				pstm.execute();
				
				serverLinkDao.deleteBySystem(data.getBrokerId(), data.getSystemId(), "TSERVER_LINKS");
				serverLinkDao.insertAll(data);
				
				priceLinkDao.deleteBySystem(data.getBrokerId(), data.getSystemId(), "PRICELINK_GROUP");
				priceLinkDao.insertAll(data);
				
				serviceLinkDao.deleteLowerLinks(data.getBrokerId(), data.getSystemId(), "1000");
				
				serviceLinkDao.insertWebLinks(data);
			}
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "insertAllSystemProfiles, err=", e);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Arguments follow the SQL, system id first. Only the first matching row is used, and the
	 * result is null when no row matches or the query fails.
	 */
	public SystemProfile findProfile(String brokerId, String systemId){
		SystemProfile systemProfile = null;
		
		try{
			String _SQL = "SELECT * FROM SYSTEM_PROFILES WHERE SYSTEM_ID = ? AND BROKER_ID = ? ;";
			Cursor c = db.rawQuery(_SQL, new String[]{systemId, brokerId});
			
			try{
				if( c.moveToNext() ){
					systemProfile = readProfile(c);
				}
			}finally{
				c.close();
			}
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}
		
		return systemProfile;
	}
	
	/**
	 * Null names are stored as empty strings, but broker and system ids must be non-null for
	 * bindString. The last-update column gets the current time in milliseconds.
	 */
	public void insertBasic(SystemProfile profile){
		try {
			String _SQL = "INSERT INTO SYSTEM_PROFILES VALUES (?,?,?,?,?,?);";
			SQLiteStatement pstm = db.compileStatement(_SQL);
			
			db.beginTransaction();
		
			pstm.bindString(1, profile.getBrokerId());
			pstm.bindString(2, profile.getSystemId());
			pstm.bindString(3, StringUtils.defaultString(profile.getProfileNameEN(), ""));
			pstm.bindString(4, StringUtils.defaultString(profile.getProfileNameZHHK(), ""));
			pstm.bindString(5, StringUtils.defaultString(profile.getProfileNameZHCN(), ""));
			pstm.bindLong(6,System.currentTimeMillis());
			
			pstm.execute();
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "insertBasic, err=", e);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Matches any broker; a query error counts as not existing.
	 */
	public boolean profileExists(String systemId){
		boolean exists = false;
		
		try {
			String sql = "SELECT * FROM SYSTEM_PROFILES WHERE SYSTEM_ID = ?;";
			
			Cursor c = db.rawQuery(sql, new String[]{systemId});
			
			exists = c.getCount() > 0;
			c.close();
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}
		
		return exists;
	}
	
	/**
	 * Rewrites the three names only, leaving broker id and timestamp as stored.
	 */
	public void updateBasic(SystemProfile profile){
		try {
			String _SQL = "UPDATE SYSTEM_PROFILES SET " +
					"PROFILE_NAME_EN = ?, " +
					"PROFILE_NAME_ZH_HK = ?, " +
					"PROFILE_NAME_ZH_CN = ? " +
					"WHERE SYSTEM_ID = ? ;";
			
			SQLiteStatement pstm = db.compileStatement(_SQL);
			
			db.beginTransaction();
			
			pstm.clearBindings();
			pstm.bindString(1, StringUtils.defaultString(profile.getProfileNameEN(), "") );
			pstm.bindString(2, StringUtils.defaultString(profile.getProfileNameZHHK(), "") );
			pstm.bindString(3, StringUtils.defaultString(profile.getProfileNameZHCN(), "") );
			pstm.bindString(4, profile.getSystemId());
			
			pstm.execute();
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}finally{
			db.endTransaction();
		}
	}

	// The app's other names for the members above.

	public LoginProfileDao getLoginProfileDao() {
		// This and getTServerLinkDao return the same ExtraLinkDao that getExtraLinkDao returns,
		// typed as LoginProfileDao, so all three callers share one instance.
		return extraLinkDao;
	}

	public LoginProfileDao getTServerLinkDao() {
		return extraLinkDao;
	}

	/**
	 * Behaves exactly as insertAll, including its single outer transaction.
	 */
	public void insert(SystemProfileData[] systems) {
		insertAll(systems);
	}

	/**
	 * The place in queryAllConnectionProfiles(true) of the profile with this system id and name, or
	 * -1. A self-created login profile goes by its own English name, every other by its system
	 * profile's, as the switch-system list names them.
	 */
	public int findProfileIndex(String systemId, String profileName) {
		// Rebuilds the full list on every call, with its per-profile link queries, so the index
		// holds only while the stored data is unchanged between this call and its use.
		List<ConnectionProfile> profiles = queryAllConnectionProfiles(true);
		for (int i = 0; i < profiles.size(); i++) {
			ConnectionProfile profile = profiles.get(i);
			String name = profile.getLinkedSystemProfile() == null ? null : profile.getLinkedSystemProfile().getProfileNameEN();
			if (profile.getLoginProfile() != null && profile.getLoginProfile().isSelfCreate()) {
				name = profile.getLoginProfile().getProfileNameEN();
			}
			// The first entry matching both id and name wins, so duplicates report the lowest
			// index. StringUtils.equals is null-safe, so a null profileName matches only an entry
			// whose chosen name is also null.
			if (StringUtils.equals(systemId, profile.getSystemId()) && StringUtils.equals(profileName, name)) {
				return i;
			}
		}
		return -1;
	}
}
