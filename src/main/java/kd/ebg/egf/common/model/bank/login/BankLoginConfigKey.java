/*
 * Holds the four values that BankLoginConfigService.getBankLoginConfigValue matches together
 * against custom_id, bank_version, bank_login and config_id to find one stored value. The fields
 * are plain and mutable, and all four should be set before the lookup.
 */
package kd.ebg.egf.common.model.bank.login;

public class BankLoginConfigKey {

    private String bankLoginId;
    private String bankVersionId;
    private String customID;
    private String bankConfigId;

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankConfigId() {
        return bankConfigId;
    }

    public void setBankConfigId(String bankConfigId) {
        this.bankConfigId = bankConfigId;
    }
}
