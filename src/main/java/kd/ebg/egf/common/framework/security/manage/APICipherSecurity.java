/*
 * AES/ECB/PKCS5Padding of text: the key is the UTF-8 bytes of its text, the data UTF-8 text and the
 * cipher text Base64.
 */
package kd.ebg.egf.common.framework.security.manage;

import java.nio.charset.StandardCharsets;

import kd.ebg.egf.common.framework.security.atomic.AESEncrypt;

public class APICipherSecurity {

    private static final APICipherSecurity instance = new APICipherSecurity();

    public static APICipherSecurity getInstance() {
        return instance;
    }

    public String encryptAES(String data, String key) {
        return new AESEncrypt(key.getBytes(StandardCharsets.UTF_8)).encrypt(data.getBytes(StandardCharsets.UTF_8));
    }

    public String decryptAES(String data, String key) {
        return new String(new AESEncrypt(key.getBytes(StandardCharsets.UTF_8)).decrypt(data), StandardCharsets.UTF_8);
    }
}
