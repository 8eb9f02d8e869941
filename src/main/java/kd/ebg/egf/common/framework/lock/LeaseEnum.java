/*
 * The bank-login configuration items that hold the lease count of each app id.
 */
package kd.ebg.egf.common.framework.lock;

public enum LeaseEnum {

    EBG_LEASE_NUM("ebg"),
    EBG_PAYMENT_LEASE_NUM("ebg_payment");

    private final String appId;

    LeaseEnum(String appId) {
        this.appId = appId;
    }

    /**
     * The configuration item for an app id; null for an app id without one.
     */
    public static String getEnumNameByID(String appId) {
        for (LeaseEnum lease : values()) {
            if (lease.appId.equals(appId)) {
                return lease.name();
            }
        }
        return null;
    }
}
