package hk.com.elridex.dto.auth;

/**
 * A PEM encoded key pair made by SPNativeApiProxyWrapper.generateKeyPair2.
 */
public class KeyPair {

    private String privateKey;
    private String publicKey;

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
