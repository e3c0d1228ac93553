package hk.com.elridex.spmobile.sptraderprohd.auth;

/**
 * Base64 cipher text with the Base64 IV it was made with, as kept in the preferences.
 */
public class EncryptedCredentials {

    private final String cipherText;
    private final String iv;

    public EncryptedCredentials(String cipherText, String iv) {
        this.cipherText = cipherText;
        this.iv = iv;
    }

    public String getCipherText() {
        return cipherText;
    }

    public String getEncryptedData() {
        return cipherText;
    }

    public String getIv() {
        return iv;
    }
}
