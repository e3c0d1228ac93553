package hk.com.elridex.spapi.profile.persistence.dao;

import android.database.sqlite.SQLiteDatabase;

import hk.com.elridex.spapi.profile.json.EnhancedSystemProfileData;
import hk.com.elridex.spapi.profile.persistence.dto.LoginProfile;

/**
 * The login profile DAO under the name SystemProfileDao gives it.
 */
public class ExtraLinkDao extends LoginProfileDao {

	public ExtraLinkDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Drops the system's service links from limitLinkId up, as ServiceLinkDao.deleteUpperLinks.
	 */
	public void addSystem(String brokerId, String systemId, String limitLinkId) {
		new ServiceLinkDao(db).deleteUpperLinks(brokerId, systemId, limitLinkId);
	}

	public void updateFromProfileData(EnhancedSystemProfileData profileData) {
		new ServiceLinkDao(db).insertServiceLinks(profileData);
	}

	public void insert(LoginProfile profile) {
		save(profile);
	}
}
