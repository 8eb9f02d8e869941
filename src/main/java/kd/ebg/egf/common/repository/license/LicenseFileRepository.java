/*
 * Customers' old licence files: rows of aqap_license_file with custom_id, content, license_count
 * and expired_date.
 */
package kd.ebg.egf.common.repository.license;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.model.license.LicenseFile;

/**
 * Read-only singleton; its one lookup copies the columns of the matching row into a new
 * LicenseFile.
 */
public class LicenseFileRepository {

    private static final LicenseFileRepository instance = new LicenseFileRepository();

    public static LicenseFileRepository getInstance() {
        return instance;
    }

    /**
     * The customer's licence file, or null when it has none.
     */
    public LicenseFile findByCustomId(String customId) {
        // Reads only the four columns that are mapped below.
        DynamicObject row = QueryServiceHelper.queryOne("aqap_license_file", "custom_id,content,license_count,expired_date",
                QFilter.of("custom_id = ?", customId).toArray());
        if (row == null) {
            return null;
        }
        LicenseFile file = new LicenseFile();
        file.setCustomId(row.getString("custom_id"));
        file.setContent(row.getString("content"));
        // A null count becomes 0. Otherwise the count is parsed from its string form, so a stored
        // 5 gives 5, and non-numeric text throws NumberFormatException.
        file.setLicenseCount(row.get("license_count") == null ? 0 : Integer.parseInt(row.getString("license_count")));
        // The expiry is kept as the column's string form and is not parsed into a date.
        file.setExpiredDate(row.getString("expired_date"));
        return file;
    }
}
