/*
 * A customer's uploaded old licence file: its content and the figures it grants.
 */
package kd.ebg.egf.common.model.license;

/**
 * OldLicenseCache reads this through LicenseFileRepository. The content goes to the licence
 * service for verification, and the count and expiry are used only after it passes.
 */
public class LicenseFile {

    private String customId;
    private String content;
    /**
     * A primitive int, so an unset count reads as 0, which grants no licences.
     */
    private int licenseCount;
    /**
     * Kept as text and copied unchanged into TenantInfo's expiredDate; it is never parsed here.
     */
    private String expiredDate;

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLicenseCount() {
        return licenseCount;
    }

    public void setLicenseCount(int licenseCount) {
        this.licenseCount = licenseCount;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }
}
