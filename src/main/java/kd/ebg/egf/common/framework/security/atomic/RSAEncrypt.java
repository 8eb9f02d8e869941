/*
 * RSA with one key: encrypts with a public key, decrypts with a private key. Without padding the
 * decrypted block keeps its leading zero bytes, so they are dropped.
 */
package kd.ebg.egf.common.framework.security.atomic;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import kd.ebg.egf.common.exception.EBSecurityException;

public class RSAEncrypt implements IEncrypt {

    private final Key key;
    private final String algorithm;

    public RSAEncrypt(Key key, String algorithm) {
        this.key = key;
        this.algorithm = algorithm;
    }

    @Override
    public String encrypt(byte[] data) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, data));
    }

    @Override
    public byte[] decrypt(String data) {
        byte[] plain = crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data));
        int start = 0;
        while (algorithm.endsWith("NoPadding") && start < plain.length && plain[start] == 0) {
            start++;
        }
        return Arrays.copyOfRange(plain, start, plain.length);
    }

    private byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new EBSecurityException(e);
        }
    }
}
