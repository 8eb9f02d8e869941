/*
 * Carries a gateway reply: its data, an encryption key, a version and signature data, mirroring
 * the request fields. It only holds values; nothing here encrypts, signs or checks them, and each
 * field stays null until set.
 */
package kd.ebg.egf.common.entity.service;

public class EBServiceResponse {

    private String data;
    private String encryptKey;
    private String version;
    private String signData;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }
}
