/*
 * One licence taken by a customer's module on a bank version.
 */
package kd.ebg.egf.common.model.license;

/**
 * Carries the values that LicenseDetailService.saveLicenseInfo writes, one field per column of
 * aqap_license_detail: customId goes to custom_id, bankVersion to bank_version, creatorid to
 * creatorid, and so on.
 */
public class LicenseDetail {

    private String customId;
    private String moduleName;
    /**
     * Compared with EbgLicenseModuleEnum codes. LicenseDetailService.countUsed separates NOTE's
     * code from all others, and isModuleExist matches on this code together with the bank version
     * and customer.
     */
    private String moduleCode;
    private String bankLoginId;
    private String bankVersion;
    private String creatorid;

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(String creatorid) {
        this.creatorid = creatorid;
    }
}
