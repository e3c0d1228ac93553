/*
 * Encrypts a login profile's user ID in place and decrypts it on demand through the application's
 * crypto helper. The key name is "EncryptedUserId-" followed by the profile's system ID. The
 * profile's encrypted flag decides both paths, so encrypting an already encrypted profile does
 * nothing, and decrypting a plain profile returns the stored ID as is.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import hk.com.elridex.spapi.profile.persistence.dto.LoginProfile;
import hk.com.elridex.spmobile.sptraderprohd.auth.EncryptedCredentials;

public class UserIdCipher {

    private ApiApplication application;

    public UserIdCipher(ApiApplication application) {
        this.application = application;
    }

    public void encryptUserId(LoginProfile profile) {
        if (!profile.isUserIdEncrypted()) {
            String key = application.concat("EncryptedUserId-", profile.getSystemId());
            EncryptedCredentials em = application.getCryptoHelper()
                    .encrypt(key, profile.getUserId(), false);
            // If encryption returns null, the profile stays plain and unflagged, and the IV is not
            // set.
            if (em != null) {
                profile.setUserIdEncrypted(true);
                profile.setUserId(em.getCipherText());
                profile.setEncryptIV(em.getIv());
            }
        }
    }

    public String decryptUserId(LoginProfile profile) {
        if (profile.isUserIdEncrypted()) {
            String key = application.concat("EncryptedUserId-", profile.getSystemId());
            EncryptedCredentials encAcc = new EncryptedCredentials(profile.getUserId(), profile.getEncryptIV());

            return application.getCryptoHelper().decrypt(key, encAcc);
        } else {
            return profile.getUserId();
        }
    }

}
