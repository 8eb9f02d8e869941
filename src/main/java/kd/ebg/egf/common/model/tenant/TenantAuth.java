/*
 * Mutable holder for a customer's certificate details (customer ID, public key as text, expiry
 * time, common name and organization), filled from one stored row per instance by
 * TenantAuthRepository. The accessors do no checks or copying, so the Date is shared with whoever
 * set it.
 */
package kd.ebg.egf.common.model.tenant;

import java.util.Date;

public class TenantAuth {

    private String customID;
    /**
     * Kept as the stored text; nothing here decodes it into bytes or a key object.
     */
    private String publicKey;
    private Date expireTime;
    private String commonName;
    private String organization;

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }
}
