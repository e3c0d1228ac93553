/*
 * Maps LOGIN_PROFILE rows to LoginProfile objects and back. readProfile turns the current cursor
 * row into a profile, findAllLoginProfiles walks every row through it, and findLoginProfiles
 * filters that full list in memory; save and removeSelfCreatedProfiles are the writers. Boolean
 * flags are stored as 1 or 0 integers. Every method catches and logs its own errors, so a reader
 * returns a partial or empty list and a writer changes nothing, without telling the caller.
 */
package hk.com.elridex.spapi.profile.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.com.elridex.spapi.profile.persistence.dto.LoginProfile;
import hk.com.elridex.spapi.profile.web.LocalePrefixUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * DAO for LOGIN_PROFILE, one row per profile name.
 */
public class LoginProfileDao extends BaseDao {

	public LoginProfileDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * The cursor must already sit on a row. Columns are looked up by name, so their order in the
	 * table does not matter.
	 */
	private LoginProfile readProfile(Cursor c) {
		LoginProfile profile = new LoginProfile();
		profile.setProfileName(c.getString(c.getColumnIndex("PROFILE_NAME")));
		profile.setUserId(c.getString(c.getColumnIndex("USER_ID")));
		// Any nonzero integer reads as true, which matches save writing 1 for true and 0 for
		// false.
		profile.setUsePort80(c.getInt(c.getColumnIndex("PORT_80")) != 0);
		profile.setLanguageId(c.getInt(c.getColumnIndex("LANG")));
		profile.setSystemId(c.getString(c.getColumnIndex("SYSTEM_ID")));
		profile.setSelfCreate(c.getInt(c.getColumnIndex("SELF_CREATE")) != 0);
		profile.setEncryptIV(c.getString(c.getColumnIndex("ENCRYPT_IV")));
		profile.setUserIdEncrypted(c.getInt(c.getColumnIndex("USER_ID_ENCRYPTED")) != 0);
		return profile;
	}

	public List<LoginProfile> findAllLoginProfiles(){
		List<LoginProfile> profiles = new ArrayList<LoginProfile>();

		Cursor c = null;
		try{
			// Rows come back sorted by name. SELECT * supplies every column that readProfile looks
			// up by name.
			c = db.rawQuery("SELECT * FROM LOGIN_PROFILE ORDER BY PROFILE_NAME;", null);
			while(c.moveToNext()){
				profiles.add(readProfile(c));
			}
		}catch(Exception e){
			// If one row fails, the profiles read before it are still returned.
			Log.e(TAG, "Err=", e);
		}finally{
			if( c != null ){
				c.close();
			}
		}

		return profiles;
	}

	/**
	 * The broker of a login profile is the prefix of its system id, as LocalePrefixUtil parses it.
	 */
	public List<LoginProfile> findLoginProfiles(String brokerId){
		List<LoginProfile> profiles = new ArrayList<LoginProfile>();
		// Every stored profile is loaded and then filtered in Java, so the cost grows with the
		// whole table. StringUtils.equals treats two nulls as equal, so a null brokerId matches
		// profiles whose prefix parses to null.
		for(LoginProfile profile : findAllLoginProfiles()){
			if( StringUtils.equals(LocalePrefixUtil.parseLangPrefix(profile.getSystemId()), brokerId) ){
				profiles.add(profile);
			}
		}
		return profiles;
	}

	/**
	 * Inserts the profile, or replaces the stored one of the same name. Null text is stored as "".
	 */
	public void save(LoginProfile profile){
		ContentValues values = new ContentValues();
		values.put("PROFILE_NAME", profile.getProfileName());
		values.put("USER_ID", StringUtils.defaultString(profile.getUserId()));
		values.put("PORT_80", profile.isUsePort80() ? 1 : 0);
		values.put("LANG", profile.getLanguageId());
		values.put("SYSTEM_ID", StringUtils.defaultString(profile.getSystemId()));
		values.put("SELF_CREATE", profile.isSelfCreate() ? 1 : 0);
		values.put("ENCRYPT_IV", StringUtils.defaultString(profile.getEncryptIV()));
		values.put("USER_ID_ENCRYPTED", profile.isUserIdEncrypted() ? 1 : 0);

		try{
			// REPLACE removes the conflicting row and inserts a new one, so each column takes the
			// new value; nothing is merged with the old row.
			db.insertWithOnConflict("LOGIN_PROFILE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}catch(Exception e){
			Log.e(TAG, "save, err=", e);
		}
	}

	public void removeSelfCreatedProfiles(String userId){
		try{
			// Only rows saved with isSelfCreate true are removed. Because save stores a null user
			// id as "", an empty userId matches those rows.
			db.delete("LOGIN_PROFILE", "SELF_CREATE = 1 AND USER_ID = ?", new String[]{userId});
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}
	}
}
