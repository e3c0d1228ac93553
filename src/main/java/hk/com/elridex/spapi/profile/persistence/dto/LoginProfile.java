/*
 * Holds one login profile's settings: system and user ids, a display name plus English and two
 * Chinese variants, a language code, an IV string and three flags. Values are filled through
 * setters, and clone gives a field-by-field copy that can be changed without touching the source.
 */
package hk.com.elridex.spapi.profile.persistence.dto;

import hk.com.elridex.spapi.common.Language;

public class LoginProfile implements Cloneable {
	private String systemId;
	private String profileName;
	private String profileNameEN;
	private String profileNameZHHK;
	private String profileNameZHCN;
	/**
	 * A new profile starts with the code of Language.TCHI until setLanguageId replaces it.
	 */
	private int languageId = Language.TCHI.getCode();
	private String encryptIV;
	private String userId;
	private boolean userIdEncrypted;
	private boolean selfCreate;
	private boolean usePort80;
	
	@Override
	public Object clone() {
		try {
			// Object.clone copies every field. The copy shares the same String objects, but
			// setters replace references, so changes to the copy leave the source as it was.
			// Because the class implements Cloneable, this call does not raise
			// CloneNotSupportedException; the catch returns null instead of letting an exception
			// escape.
			return super.clone();
		} catch (Exception e) {
			return null;
		}
	}	
	
	public String getEncryptIV() {
		return encryptIV;
	}
	
	public int getLanguageId() {
		return languageId;
	}
	
	public String getProfileName() {
		return profileName;
	}	
	
	public String getProfileNameEN() {
		return profileNameEN;
	}

	public String getProfileNameZHCN() {
		return profileNameZHCN;
	}

	public String getProfileNameZHHK() {
		return profileNameZHHK;
	}

	public String getSystemId() {
		return systemId;
	}
	
	public String getUserId() {
		return userId;
	}	
	
	public boolean isSelfCreate() {
		return selfCreate;
	}
	
	public boolean isUsePort80() {
		return usePort80;
	}

	public boolean isUserIdEncrypted() {
		return userIdEncrypted;
	}

	public void setEncryptIV(String encryptIV) {
		this.encryptIV = encryptIV;
	}
	
	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}	
	
	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}	
	
	public void setProfileNameEN(String profileNameEN) {
		this.profileNameEN = profileNameEN;
	}
	
	public void setProfileNameZHCN(String profileNameZHCN) {
		this.profileNameZHCN = profileNameZHCN;
	}
	
	public void setProfileNameZHHK(String profileNameZHHK) {
		this.profileNameZHHK = profileNameZHHK;
	}	

	public void setSelfCreate(boolean selfCreate) {
		this.selfCreate = selfCreate;
	}
	
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public void setUsePort80(boolean usePort80) {
		this.usePort80 = usePort80;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserIdEncrypted(boolean userIdEncrypted) {
		this.userIdEncrypted = userIdEncrypted;
	}
}
