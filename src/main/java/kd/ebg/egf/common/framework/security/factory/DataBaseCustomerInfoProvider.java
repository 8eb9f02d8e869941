/*
 * A customer's certificate details from its first stored TenantAuth record; the public key is null
 * when the customer has none.
 */
package kd.ebg.egf.common.framework.security.factory;

import java.util.Base64;
import java.util.List;

import kd.ebg.egf.common.model.tenant.CustomerInfo;
import kd.ebg.egf.common.model.tenant.TenantAuth;
import kd.ebg.egf.common.repository.tenant.TenantAuthRepository;

public class DataBaseCustomerInfoProvider {

    /**
     * Returns a new info with the ID set even when no TenantAuth record matches; the certificate
     * fields then stay unset and the public key is null. When several records match, only the
     * first in the repository's list order is used.
     */
    public CustomerInfo getCustomerInfoByCustomID(String customID) {
        CustomerInfo info = new CustomerInfo();
        info.setCustomerID(customID);
        List<TenantAuth> tenantAuths = TenantAuthRepository.getInstance().findByCustomID(customID);
        if (!tenantAuths.isEmpty()) {
            TenantAuth tenantAuth = tenantAuths.get(0);
            // The stored key is Base64 text and is decoded here to raw bytes.
            info.setPublicKey(Base64.getDecoder().decode(tenantAuth.getPublicKey()));
            info.setExpireDate(tenantAuth.getExpireTime());
            info.setCommonName(tenantAuth.getCommonName());
            info.setOrganizationalUnit(tenantAuth.getOrganization());
        }
        return info;
    }
}
