/*
 * Loads a PKCS12 keystore from a file path or a supplied stream and reads the private key,
 * certificate and public key for one alias, following the same steps as CertReader but with the
 * type fixed and no setters. initKeyStore must run first, because every getter reads the keyStore
 * field, which is null until then.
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

public class P12CertReader {
    private KeyStore keyStore;

    private String certPath;

    private String certPwd;

    private String alias;

    private InputStream stream;

    private static final String KEY_STORE_TYPE = "PKCS12";

    public P12CertReader(String certPath, String certPwd, String alias) {
        this.certPath = certPath;
        this.certPwd = certPwd;
        this.alias = alias;
    }

    public P12CertReader(InputStream stream, String certPwd, String alias) {
        this.stream = stream;
        this.certPwd = certPwd;
        this.alias = alias;
    }

    /**
     * The keystore password doubles as the key password for the chosen alias.
     */
    public PrivateKey getPrivateKey() throws Exception {
        return (PrivateKey) this.keyStore.getKey(getAlias(), this.certPwd.toCharArray());
    }

    public PublicKey getPublicKey() throws Exception {
        return getCertificate().getPublicKey();
    }

    public String getAlias() throws Exception {
        // A null or empty alias means the first alias in the keystore is used, or null if the
        // keystore is empty.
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
        if (null == Security.getProvider("BC")) {
            Security.addProvider(new BouncyCastleProvider());
        }
        keyStore = KeyStore.getInstance(KEY_STORE_TYPE);
        // A stream passed to the constructor is read in place of the file at certPath.
        if (null == stream) {
            stream = new FileInputStream(new File(certPath));
        }
        try {
            keyStore.load(stream, certPwd.toCharArray());
        } finally {
            // The stream is closed and cleared even if loading throws. A second initKeyStore call
            // on a stream-built reader then opens certPath, which is null for that constructor.
            stream.close();
            stream = null;
        }
    }

    public Certificate getCertificate() throws Exception {
        return this.keyStore.getCertificate(getAlias());
    }
}
