/*
 * Extends EBBaseRequest with the signature data and the encryption algorithm name. Like its base,
 * it is a plain holder whose fields stay null until set.
 */
package kd.ebg.egf.common.entity.service;

public class EBServiceRequest extends EBBaseRequest {

    private String signData;
    private String encryptAlgorithm;

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getEncryptAlgorithm() {
        return encryptAlgorithm;
    }

    public void setEncryptAlgorithm(String encryptAlgorithm) {
        this.encryptAlgorithm = encryptAlgorithm;
    }
}
