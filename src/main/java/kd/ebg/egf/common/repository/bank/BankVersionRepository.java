/*
 * Bank versions: rows of aqap_bank_version with number and foreign_bank.
 */
package kd.ebg.egf.common.repository.bank;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BankVersionRepository {

    private static final BankVersionRepository instance = new BankVersionRepository();

    public static BankVersionRepository getInstance() {
        return instance;
    }

    /**
     * Whether the bank version is a foreign bank's; false for an unknown version.
     */
    public boolean isForeignBank(String bankVersionId) {
        DynamicObject row = QueryServiceHelper.queryOne("aqap_bank_version", "foreign_bank", QFilter.of("number = ?", bankVersionId).toArray());
        return row != null && Boolean.parseBoolean(row.getString("foreign_bank"));
    }
}
