/*
 * Decrypts a customer's encrypted key with the gateway's private key
 * (EBConstants.KEY_ENCRYPT_ALGORITHM) and keeps the result. The encrypted text is the key's Base64
 * text; the raw key is returned.
 */
package kd.ebg.egf.common.framework.security.provider;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.framework.security.api.EBConstants;
import kd.ebg.egf.common.framework.security.atomic.RSAEncrypt;
import kd.ebg.egf.common.framework.security.factory.EBKeyProvider;

public class CachedCustomerEcnryptKeyProvider {

    private static final CachedCustomerEcnryptKeyProvider instance = new CachedCustomerEcnryptKeyProvider();

    private final Map<String, byte[]> keys = new ConcurrentHashMap<>();

    public static CachedCustomerEcnryptKeyProvider getInstance() {
        return instance;
    }

    public byte[] getEncryptKey(String encryptedKey) {
        return keys.computeIfAbsent(encryptedKey, encrypted -> {
            byte[] keyText = new RSAEncrypt(EBKeyProvider.getInstance().getPrivateKey(), EBConstants.KEY_ENCRYPT_ALGORITHM).decrypt(encrypted);
            return Base64.getDecoder().decode(new String(keyText, StandardCharsets.UTF_8));
        });
    }
}
