/*
 * Identifies a currency mapping by ISO currency code and bank version. BankCurrency pairs this key
 * with the bank's own code for that currency.
 */
package kd.ebg.egf.common.model.currency;

public class BankCurrencyKey {

    private String isoCode;
    private String bankVersionId;

    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }
}
