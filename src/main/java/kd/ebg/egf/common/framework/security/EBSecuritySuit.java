/*
 * Signs with an RSA private key and verifies with an RSA public key (encoded keys: PKCS#8 and
 * X.509), signatures in Base64. The algorithm is SHA256withRSA unless one is given.
 */
package kd.ebg.egf.common.framework.security;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import kd.ebg.egf.common.exception.EBSecurityException;
import kd.ebg.egf.common.exception.message.EBExceptionMsgEnum;
import kd.ebg.egf.common.framework.security.sign.other.AlgorithmEnum;
import kd.ebg.egf.common.utils.string.StringUtils;

public class EBSecuritySuit {

    /**
     * Encoded key bytes, kept as given. Either may be null, but sign needs privateKey and verify
     * needs publicKey.
     */
    private final byte[] publicKey;
    private final byte[] privateKey;
    private final String signAlgorithm;

    public EBSecuritySuit(byte[] publicKey, byte[] privateKey, String signAlgorithm) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        // Null or empty chooses AlgorithmEnum.SHA256withRAS's algorithm. Any other name goes to
        // Signature.getInstance unchanged and is only checked when signing or verifying, where an
        // unknown one becomes an EBSecurityException.
        this.signAlgorithm = StringUtils.isEmpty(signAlgorithm) ? AlgorithmEnum.SHA256withRAS.getAlgorithm() : signAlgorithm;
    }

    public String sign(byte[] data) {
        try {
            // Each call builds its own Signature and key, so no signing state is shared between
            // calls.
            Signature signature = Signature.getInstance(signAlgorithm);
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
            signature.update(data);
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new EBSecurityException(e);
        }
    }

    public boolean verify(String signData, byte[] data) {
        // The missing-key check sits outside the try, so it reports the certificate message
        // instead of a wrapped crypto error.
        if (publicKey == null) {
            throw new EBSecurityException(EBExceptionMsgEnum.CA_CERT_EMPTY.getErrorMsg());
        }
        try {
            Signature signature = Signature.getInstance(signAlgorithm);
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
            signature.update(data);
            // A signature that does not match returns false rather than throwing. signData that is
            // not valid Base64 throws IllegalArgumentException, which the catch does not wrap.
            return signature.verify(Base64.getDecoder().decode(signData));
        } catch (GeneralSecurityException e) {
            throw new EBSecurityException(e);
        }
    }
}
