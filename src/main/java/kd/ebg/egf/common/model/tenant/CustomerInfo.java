/*
 * Mutable holder for one customer record: an ID, raw public-key bytes, an expiry date, a common
 * name and an organizational unit. The setters store and the getters return the same byte array
 * and Date objects without copying, so a caller that changes one of them after a set or get also
 * changes this record.
 */
package kd.ebg.egf.common.model.tenant;

import java.util.Date;

public class CustomerInfo {

    private String customerID;
    private byte[] publicKey;
    private Date expireDate;
    private String commonName;
    private String organizationalUnit;

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getOrganizationalUnit() {
        return organizationalUnit;
    }

    public void setOrganizationalUnit(String organizationalUnit) {
        this.organizationalUnit = organizationalUnit;
    }
}
