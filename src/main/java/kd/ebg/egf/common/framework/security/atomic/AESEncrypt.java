/*
 * AES/ECB/PKCS5Padding with a raw key of 16, 24 or 32 bytes.
 */
package kd.ebg.egf.common.framework.security.atomic;

import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.ebg.egf.common.exception.EBSecurityException;

public class AESEncrypt implements IEncrypt {

    private final byte[] key;

    /**
     * The key length picks AES-128, -192 or -256. Any other length fails only when encrypt or
     * decrypt runs, and it fails as EBSecurityException.
     */
    public AESEncrypt(byte[] key) {
        this.key = key;
    }

    @Override
    public String encrypt(byte[] data) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, data));
    }

    @Override
    public byte[] decrypt(String data) {
        return crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data));
    }

    private byte[] crypt(int mode, byte[] data) {
        try {
            // A new Cipher is built on every call, so instances share no state. PKCS5 padding
            // rounds the output up to whole 16-byte blocks: 20 bytes in gives 32 bytes out, and 16
            // bytes in also gives 32.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Wraps the checked errors, such as a bad key length or bad padding on decrypt.
            // Malformed Base64 text throws IllegalArgumentException before this point and is not
            // wrapped.
            throw new EBSecurityException(e);
        }
    }
}
