/*
 * The keys kept for customers' tokens: rows of aqap_customer_encrypt_key with token and
 * encrypt_key (Base64 of the raw key), kept in memory once read. Null for an unknown token.
 */
package kd.ebg.egf.common.framework.security.provider;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CachedCustomerEncryptKeyStorage {

    private static final CachedCustomerEncryptKeyStorage instance = new CachedCustomerEncryptKeyStorage();

    private final Map<String, byte[]> keys = new ConcurrentHashMap<>();

    public static CachedCustomerEncryptKeyStorage getInstance() {
        return instance;
    }

    public byte[] getDecryptKey(String token) {
        return keys.computeIfAbsent(token, t -> {
            DynamicObject row = BusinessDataServiceHelper.loadSingleFromCache("aqap_customer_encrypt_key", "encrypt_key",
                    QFilter.of("token = ?", t).toArray());
            return row == null ? null : Base64.getDecoder().decode(row.getString("encrypt_key"));
        });
    }
}
