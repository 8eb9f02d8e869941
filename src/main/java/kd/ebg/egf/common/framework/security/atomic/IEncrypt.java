/*
 * Encrypts bytes to Base64 text and decrypts such text back to bytes.
 */
package kd.ebg.egf.common.framework.security.atomic;

public interface IEncrypt {

    String encrypt(byte[] data);

    byte[] decrypt(String data);
}
