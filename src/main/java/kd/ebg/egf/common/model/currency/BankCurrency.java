/*
 * A bank's own code for an ISO currency of one bank version.
 */
package kd.ebg.egf.common.model.currency;

public class BankCurrency {

    private BankCurrencyKey key;
    private String bankCurrency;

    public BankCurrencyKey getKey() {
        return key;
    }

    public void setKey(BankCurrencyKey key) {
        this.key = key;
    }

    public String getBankCurrency() {
        return bankCurrency;
    }

    public void setBankCurrency(String bankCurrency) {
        this.bankCurrency = bankCurrency;
    }
}
