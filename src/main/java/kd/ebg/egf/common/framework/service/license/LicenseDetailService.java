/*
 * The licences customers' modules have taken: rows of aqap_license_detail with custom_id,
 * module_name, module_code, bank_login_id, bank_version and creatorid.
 */
package kd.ebg.egf.common.framework.service.license;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.ebg.egf.common.license.EbgLicenseModuleEnum;
import kd.ebg.egf.common.model.license.LicenseDetail;

public class LicenseDetailService {

    private static final String ENTITY = "aqap_license_detail";
    private static final LicenseDetailService instance = new LicenseDetailService();

    public static LicenseDetailService getInstance() {
        return instance;
    }

    /**
     * True when at least one row matches the module, bank version and customer together. The bank
     * login is not part of the match.
     */
    public boolean isModuleExist(String moduleCode, String bankVersionID, String customId) {
        return QueryServiceHelper.exists(ENTITY, QFilter.of("module_code = ? and bank_version = ? and custom_id = ?",
                moduleCode, bankVersionID, customId).toArray());
    }

    /**
     * Inserts a new row on every call without checking for an existing one. A second licence for
     * the same module is avoided only if the caller checks isModuleExist first.
     */
    public void saveLicenseInfo(LicenseDetail licenseDetail) {
        DynamicObject row = new DynamicObject(ENTITY);
        row.set("custom_id", licenseDetail.getCustomId());
        row.set("module_name", licenseDetail.getModuleName());
        row.set("module_code", licenseDetail.getModuleCode());
        row.set("bank_login_id", licenseDetail.getBankLoginId());
        row.set("bank_version", licenseDetail.getBankVersion());
        row.set("creatorid", licenseDetail.getCreatorid());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /**
     * How many licences the customer has taken: of the note module, or of all the others.
     */
    public int countUsed(String customId, boolean note) {
        // Loads the module_code of every row for the customer and counts them in memory. With note
        // true, only rows whose code equals NOTE's code count. With note false, every other row
        // counts, including rows with a null code. For example, codes PAY, NOTE and RECEIPT give 1
        // for true and 2 for false. The long count is cast to int.
        return (int) QueryServiceHelper.query(ENTITY, "module_code", QFilter.of("custom_id = ?", customId).toArray()).stream()
                .filter(row -> EbgLicenseModuleEnum.NOTE.getModuleCode().equals(row.getString("module_code")) == note)
                .count();
    }
}
