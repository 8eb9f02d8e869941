/*
 * A tenant's licence figures: how many it holds, how many are still free, and until when.
 */
package kd.ebg.egf.common.license;

import java.time.LocalDateTime;

public class TenantInfo {

    private int totalLicenseCount;
    private int unusedLicenseCount;
    private String expiredDate;
    private LocalDateTime deadline;

    public int getTotalLicenseCount() {
        return totalLicenseCount;
    }

    public void setTotalLicenseCount(int totalLicenseCount) {
        this.totalLicenseCount = totalLicenseCount;
    }

    public int getUnusedLicenseCount() {
        return unusedLicenseCount;
    }

    public void setUnusedLicenseCount(int unusedLicenseCount) {
        this.unusedLicenseCount = unusedLicenseCount;
    }

    /**
     * The old licence file's expiry, as yyyy-MM-dd HH:mm:ss.
     */
    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public LocalDateTime getDeadline() {
        return deadline;
    }

    public void setDeadline(LocalDateTime deadline) {
        this.deadline = deadline;
    }
}
