/*
 * Names two JCA algorithm strings: an RSA cipher without padding, and an RSA signature over
 * SHA-256.
 */
package kd.ebg.egf.common.framework.security.sign.other;

public enum AlgorithmEnum {

    RSANoPadding("RSA/ECB/NoPadding"),
    SHA256withRAS("SHA256withRSA");

    private final String algorithm;

    AlgorithmEnum(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
