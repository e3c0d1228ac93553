package hk.com.elridex.spapi.profile.persistence.dao;

import android.database.sqlite.SQLiteDatabase;

import hk.com.elridex.spapi.profile.persistence.dto.LoginProfile;

/**
 * The login profile DAO under the name SystemProfileDao gives it.
 */
public class ExtraLinkDao extends LoginProfileDao {

	public ExtraLinkDao(SQLiteDatabase db) {
		super(db);
	}

	public void insert(LoginProfile profile) {
		save(profile);
	}
}
