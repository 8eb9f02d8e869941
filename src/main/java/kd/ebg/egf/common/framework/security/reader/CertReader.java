/*
 * Loads a keystore from either a file path or a supplied input stream, then reads the private key,
 * certificate and public key for one alias. initKeyStore must be called before any key,
 * certificate or alias getter, because those read the keyStore field, which stays null until
 * initKeyStore runs or setKeyStore assigns it. The keystore type comes from a static field shared
 * by all instances; it is PKCS12 unless setKeyStoreType changes it.
 */
package kd.ebg.egf.common.framework.security.reader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CertReader {
    private KeyStore keyStore;

    private String certPath;

    private String certPwd;

    private String alias;

    /**
     * The stream is used once. initKeyStore closes it and sets it to null, so a second
     * initKeyStore call opens certPath instead.
     */
    private InputStream stream;

    public static final String PKCS12 = "PKCS12";

    public static final String JKS = "JKS";

    /**
     * Because this field is static, setKeyStoreType changes the type for every later initKeyStore
     * call on any instance in the JVM.
     */
    private static String KEY_STORE_TYPE = PKCS12;

    public CertReader(String certPath, String certPwd, String alias) {
        this.certPath = certPath;
        this.certPwd = certPwd;
        this.alias = alias;
    }

    public CertReader(InputStream stream, String certPwd, String alias) {
        this.stream = stream;
        this.certPwd = certPwd;
        this.alias = alias;
    }

    /**
     * The new type only takes effect on the next initKeyStore call. Keystores that are already
     * loaded keep their type.
     */
    public static void setKeyStoreType(String type) {
        KEY_STORE_TYPE = type;
    }

    public PrivateKey getPrivateKey() throws Exception {
        // The keystore password also serves as the key password. The alias is resolved through
        // getAlias, so an empty alias selects the first entry.
        return (PrivateKey) this.keyStore.getKey(getAlias(), this.certPwd.toCharArray());
    }

    public PublicKey getPublicKey() throws Exception {
        return getCertificate().getPublicKey();
    }

    public String getAlias() throws Exception {
        // A null or empty alias falls back to the first alias the keystore lists. If the keystore
        // has no entries, it returns null.
        if ((null == this.alias) || ("".equalsIgnoreCase(this.alias))) {
            Enumeration<String> aliases = this.keyStore.aliases();
            if (aliases.hasMoreElements()) {
                return aliases.nextElement();
            }
            return null;
        }
        return this.alias;
    }

    public void initKeyStore() throws Exception {
        // Registers the Bouncy Castle provider only when no provider named BC is present, so
        // repeated calls add it at most once.
        if (null == Security.getProvider("BC")) {
            Security.addProvider(new BouncyCastleProvider());
        }
        keyStore = KeyStore.getInstance(KEY_STORE_TYPE);
        // A stream given to the constructor or to setStream takes priority over certPath.
        if (null == stream) {
            stream = new FileInputStream(new File(certPath));
        }
        try {
            // The finally block closes and clears the stream even when loading fails, for example
            // on a wrong password.
            keyStore.load(stream, certPwd.toCharArray());
        } finally {
            stream.close();
            stream = null;
        }
    }

    public Certificate getCertificate() throws Exception {
        return this.keyStore.getCertificate(getAlias());
    }

    public KeyStore getKeyStore() {
        return this.keyStore;
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public String getCertPath() {
        return this.certPath;
    }

    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }

    public String getCertPwd() {
        return this.certPwd;
    }

    public void setCertPwd(String certPwd) {
        this.certPwd = certPwd;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public InputStream getStream() {
        return stream;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    public static String getPKCS12() {
        return PKCS12;
    }

    public static String getJKS() {
        return JKS;
    }

    public static String getKeyStoreType() {
        return KEY_STORE_TYPE;
    }
}
