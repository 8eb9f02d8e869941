/*
 * The gateway modules that take licences.
 */
package kd.ebg.egf.common.license;

import kd.bos.dataentity.resource.ResManager;

public enum EbgLicenseModuleEnum {

    /**
     * Each constant pairs the module code stored in aqap_license_detail with a built-in display
     * name and the resource key for its translation.
     */
    PAY("PAY", "付款", "EbgLicenseModuleEnum_0"),
    RECEIPT("RECEIPT", "回单", "EbgLicenseModuleEnum_1"),
    BR("BR", "余额对账", "EbgLicenseModuleEnum_2"),
    CCY_PAY("CCY_PAY", "中资银行外币支付", "EbgLicenseModuleEnum_3"),
    NOTE("NOTE", "电子商业汇票", "EbgLicenseModuleEnum_4");

    private final String moduleCode;
    private final String moduleName;
    private final String nameKey;

    EbgLicenseModuleEnum(String moduleCode, String moduleName, String nameKey) {
        this.moduleCode = moduleCode;
        this.moduleName = moduleName;
        this.nameKey = nameKey;
    }

    /**
     * LicenseDetailService.countUsed compares stored codes with NOTE's code to tell note licences
     * from all others.
     */
    public String getModuleCode() {
        return moduleCode;
    }

    /**
     * Loads the text for the current language from the ebg-egf-common resources under nameKey,
     * with the built-in name as the default text.
     */
    public String getModuleName() {
        return ResManager.loadKDString(moduleName, nameKey, "ebg-egf-common");
    }
}
