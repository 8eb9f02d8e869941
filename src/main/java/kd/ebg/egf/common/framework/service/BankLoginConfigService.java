/*
 * Reads a bank login's stored configuration values: rows of aqap_bank_login_config with
 * custom_id, bank_version, bank_login, config_id and config_value.
 */
package kd.ebg.egf.common.framework.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKey;

public class BankLoginConfigService {

    private static final BankLoginConfigService instance = new BankLoginConfigService();

    public static BankLoginConfigService getInstance() {
        return instance;
    }

    /**
     * The stored value, or null when there is none.
     */
    public String getBankLoginConfigValue(BankLoginConfigKey key) {
        QFilter filter = QFilter.of("custom_id = ? and bank_version = ? and bank_login = ? and config_id = ?",
                key.getCustomID(), key.getBankVersionId(), key.getBankLoginId(), key.getBankConfigId());
        DynamicObject row = BusinessDataServiceHelper.loadSingleFromCache("aqap_bank_login_config", "config_value", filter.toArray());
        return row == null ? null : row.getString("config_value");
    }
}
