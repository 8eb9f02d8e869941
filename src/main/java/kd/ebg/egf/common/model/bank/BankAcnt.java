/*
 * Holds one bank account's descriptive data as a plain mutable bean: identity, bank and branch
 * details, location, currency and the services opened on it. Every field starts as null and
 * changes only through its setter, with no validation or defaulting. The nested `Proxy` type pairs
 * an inquiry account and a pay account with a currency and SWIFT code. `getProxyByCurrency`
 * searches the proxy list for the entry whose currency matches a requested one. Several getters,
 * plus the `accNo` and `accName` setters, carry the `SdkDeprecated` annotation, while the other
 * setters do not.
 */
package kd.ebg.egf.common.model.bank;

import java.util.List;

import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.sdk.annotation.SdkDeprecated;

public class BankAcnt {

    /**
     * Account number. It is read and written only through the `SdkDeprecated` accessors below.
     */
    private String accNo;

    private String customID;

    private String accName;

    /**
     * 英文账户名称
     */
    private String enAccName;

    /**
     * 开户银行名称
     */
    private String bankName;

    /**
     * 开户银行地址
     */

    private String bankAddress;
    /**
     * 国际银行账户号
     */
    private String iBan;

    /**
     * 地区码
     */
    private String areaCode;

    /**
     * 开户部门
     */
    private String accDept;

    /**
     * 国家地区
     */
    private String country;

    /**
     * 省/州/县/区
     */
    private String province;

    /**
     * 市
     */
    private String city;

    /**
     * 联行号
     */
    private String cnaps;

    /**
     * SWIFT代码
     */
    private String swiftCode;

    /**
     * 币种
     */

    private String currency;

    /**
     * 银企版本
     */

    private String bankVersionId;

    /**
     * 银企登录账号
     */

    private String bankLoginId;

    /**
     * 银行简称
     */
    private String bankShortName;

    /**
     * 账户类型
     */

    private String accType;

    /**
     * 开通回单
     */

    private Boolean hasReceipt;

    /**
     * 统一社会信用代码
     */

    private String creditCode;

    /**
     * 产品序号
     */
    private String prdSeq;

    /**
     * 开通票据
     */
    private Boolean hasNote;

    /**
     * 开通数字人民币
     */
    private Boolean hasEcny;

    /**
     * 数字人民币等级
     */
    private String accEcnyLevel;

    /**
     * 数字人民币分类
     */
    private String accEcnyType;
    /**
     * 支行号
     */
    private String branchNo;

    /**
     * 支行名称
     */
    private String branchName;

    /**
     * Kept separately from `cnaps`; setting one never changes the other.
     */
    private String cnapname;

    public String getCnapname() {
        return cnapname;
    }

    public void setCnapname(String cnapname) {
        this.cnapname = cnapname;
    }

    public String getBranchNo() {
        return branchNo;
    }

    public void setBranchNo(String branchNo) {
        this.branchNo = branchNo;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    /**
     * Returns the `Boolean` wrapper, so null means never set. Code that unboxes it straight into a
     * `boolean` throws `NullPointerException` when no value was set. The same holds for
     * `getHasReceipt` and `getHasEcny`.
     */
    public Boolean getHasNote() {
        return hasNote;
    }

    public void setHasNote(Boolean hasNote) {
        this.hasNote = hasNote;
    }

    public String getPrdSeq() {
        return prdSeq;
    }

    public void setPrdSeq(String prdSeq) {
        this.prdSeq = prdSeq;
    }

    @SdkDeprecated
    public String getAccNo() {
        return accNo;
    }

    @SdkDeprecated
    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    @SdkDeprecated
    public String getAccName() {
        return accName;
    }

    @SdkDeprecated
    public void setAccName(String accName) {
        this.accName = accName;
    }

    @SdkDeprecated
    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAccDept() {
        return accDept;
    }

    public void setAccDept(String accDept) {
        this.accDept = accDept;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @SdkDeprecated
    public String getCnaps() {
        return cnaps;
    }

    public void setCnaps(String cnaps) {
        this.cnaps = cnaps;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    /**
     * The account's own currency. `getProxyByCurrency` never consults it and matches only against
     * its argument.
     */
    @SdkDeprecated
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @SdkDeprecated
    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    @SdkDeprecated
    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    @SdkDeprecated
    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public Boolean getHasReceipt() {
        return hasReceipt;
    }

    public void setHasReceipt(Boolean hasReceipt) {
        this.hasReceipt = hasReceipt;
    }

    public String getCreditCode() {
        return creditCode;
    }

    public void setCreditCode(String creditCode) {
        this.creditCode = creditCode;
    }

    public Boolean getHasEcny() {
        return hasEcny;
    }

    public void setHasEcny(Boolean hasEcny) {
        this.hasEcny = hasEcny;
    }

    public String getAccEcnyLevel() {
        return accEcnyLevel;
    }

    public void setAccEcnyLevel(String accEcnyLevel) {
        this.accEcnyLevel = accEcnyLevel;
    }

    public String getAccEcnyType() {
        return accEcnyType;
    }

    public void setAccEcnyType(String accEcnyType) {
        this.accEcnyType = accEcnyType;
    }

    public String getEnAccName() {
        return enAccName;
    }

    public void setEnAccName(String enAccName) {
        this.enAccName = enAccName;
    }

    /**
     * Per-currency proxy entries, null until `setProxy` is called. The setter stores the caller's
     * list itself, so later changes to that list are seen by `getProxyByCurrency`.
     */
    private List<Proxy> proxy;

    public List<Proxy> getProxy() {
        return proxy;
    }

    public void setProxy(List<Proxy> proxy) {
        this.proxy = proxy;
    }

    public String getiBan() {
        return iBan;
    }

    public void setiBan(String iBan) {
        this.iBan = iBan;
    }

    /**
     * Returns the first `Proxy` whose currency equals the argument ignoring case, or null when
     * `CollectionUtil.isEmpty` reports the list empty or nothing matches. Example: with entries
     * "USD" then "usd", a call with "Usd" returns the "USD" entry because it comes first. A null
     * argument matches nothing, since `equalsIgnoreCase(null)` is false. Every entry needs a
     * non-null currency, because the comparison is called on it.
     */
    public Proxy getProxyByCurrency(String currency) {
        //返回proxy列表里符合currency的元素
        if (CollectionUtil.isEmpty(getProxy())) {
            return null;
        }
        // `findFirst` keeps list order, so later duplicates of a matching currency are never
        // returned.
        return proxy.stream().filter(p -> p.getCurrency().equalsIgnoreCase(currency)).findFirst().orElse(null);
    }

    /**
     * Per-currency data for the account: separate inquiry and pay account values, the currency
     * used as lookup key, and a SWIFT code of its own, independent of the outer account's
     * `swiftCode`. Its fields are package-private, so classes in this package can set them without
     * the setters.
     */
    public static class Proxy {

        String inquiryaccount;

        String payaccount;

        /**
         * Lookup key for `getProxyByCurrency`, compared case-insensitively.
         */
        String currency;

        String swiftCode;

        public String getInquiryaccount() {
            return inquiryaccount;
        }

        public void setInquiryaccount(String inquiryaccount) {
            this.inquiryaccount = inquiryaccount;
        }

        public String getPayaccount() {
            return payaccount;
        }

        public void setPayaccount(String payaccount) {
            this.payaccount = payaccount;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getSwiftCode() {
            return swiftCode;
        }

        public void setSwiftCode(String swiftCode) {
            this.swiftCode = swiftCode;
        }
    }
}
