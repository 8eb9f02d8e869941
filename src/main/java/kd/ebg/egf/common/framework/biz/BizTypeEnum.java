/*
 * Lists three payment business types, each with the lowerCamel name that getName returns.
 */
package kd.ebg.egf.common.framework.biz;

public enum BizTypeEnum {

    PAY("pay"),
    LINK_PAY("linkPay"),
    OVERSEA_PAY("overseaPay");

    private final String name;

    BizTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
