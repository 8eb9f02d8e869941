/*
 * A request to the gateway: the customer, its data (plain or encrypted) and what the data is
 * encrypted and signed with.
 */
package kd.ebg.egf.common.entity.service;

/**
 * A plain mutable holder: no field is checked or given a default, so each stays null until its
 * setter runs. EBServiceRequest extends it with the signature and the encryption algorithm.
 */
public class EBBaseRequest {

    private String customerID;
    /**
     * Holds either plain or encrypted text, and nothing in this class records which of the two it
     * is.
     */
    private String data;
    private String encryptKey;
    private String token;
    private String version;
    /**
     * A free-form name that this class never checks against any list of algorithms.
     */
    private String signAlgorithm;

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSignAlgorithm() {
        return signAlgorithm;
    }

    public void setSignAlgorithm(String signAlgorithm) {
        this.signAlgorithm = signAlgorithm;
    }
}
