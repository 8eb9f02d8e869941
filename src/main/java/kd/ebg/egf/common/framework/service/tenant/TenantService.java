/*
 * Tenant facts: whether a customer is a JDY tenant (a row of aqap_tenant with its custom_id and
 * product JDY).
 */
package kd.ebg.egf.common.framework.service.tenant;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TenantService {

    private static final TenantService instance = new TenantService();

    public static TenantService getInstance() {
        return instance;
    }

    public boolean isJDY(String customerID) {
        return QueryServiceHelper.exists("aqap_tenant", QFilter.of("custom_id = ? and product = ?", customerID, "JDY").toArray());
    }
}
