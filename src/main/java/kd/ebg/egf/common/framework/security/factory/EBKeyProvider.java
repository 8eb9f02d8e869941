/*
 * The gateway's own private key, read with CertReader from the keystore that the settings
 * ebgKeyStorePath, ebgKeyStorePassword and ebgKeyAlias (first alias when unset) name.
 */
package kd.ebg.egf.common.framework.security.factory;

import java.security.PrivateKey;

import kd.bos.util.ConfigurationUtil;
import kd.ebg.egf.common.exception.EBSecurityException;
import kd.ebg.egf.common.framework.security.reader.CertReader;

public class EBKeyProvider {

    private static final EBKeyProvider instance = new EBKeyProvider();

    public static EBKeyProvider getInstance() {
        return instance;
    }

    public PrivateKey getPrivateKey() {
        try {
            CertReader reader = new CertReader(ConfigurationUtil.getString("ebgKeyStorePath"),
                    ConfigurationUtil.getString("ebgKeyStorePassword"), ConfigurationUtil.getString("ebgKeyAlias"));
            reader.initKeyStore();
            return reader.getPrivateKey();
        } catch (Exception e) {
            throw new EBSecurityException(e);
        }
    }
}
