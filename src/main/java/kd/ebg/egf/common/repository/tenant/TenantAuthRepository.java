/*
 * Customers' certificates: rows of aqap_tenant_auth with custom_id, public_key (Base64 of the
 * X.509 encoded key), expire_time, common_name and organization.
 */
package kd.ebg.egf.common.repository.tenant;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.model.tenant.TenantAuth;

/**
 * Read-only singleton that maps stored certificate rows into TenantAuth objects, one object per
 * row.
 */
public class TenantAuthRepository {

    private static final String ENTITY = "aqap_tenant_auth";
    private static final String FIELDS = "custom_id,public_key,expire_time,common_name,organization";
    private static final TenantAuthRepository instance = new TenantAuthRepository();

    public static TenantAuthRepository getInstance() {
        return instance;
    }

    public List<TenantAuth> findAll() {
        // Passes no filter array at all, so the query sets no condition on custom_id.
        return find(null);
    }

    public List<TenantAuth> findByCustomID(String customID) {
        // Returns a list rather than a single value because every row with this custom_id is
        // mapped; a customer with two certificate rows yields two entries.
        return find(QFilter.of("custom_id = ?", customID).toArray());
    }

    private List<TenantAuth> find(QFilter[] filters) {
        // Both public finders go through here, so the column list and the mapping are kept in one
        // place.
        return QueryServiceHelper.query(ENTITY, FIELDS, filters).stream().map(TenantAuthRepository::toTenantAuth).collect(Collectors.toList());
    }

    private static TenantAuth toTenantAuth(DynamicObject row) {
        TenantAuth tenantAuth = new TenantAuth();
        tenantAuth.setCustomID(row.getString("custom_id"));
        tenantAuth.setPublicKey(row.getString("public_key"));
        // expire_time must hold a Date or null, or the cast throws ClassCastException; public_key
        // is copied as text with no decoding.
        tenantAuth.setExpireTime((Date) row.get("expire_time"));
        tenantAuth.setCommonName(row.getString("common_name"));
        tenantAuth.setOrganization(row.getString("organization"));
        return tenantAuth;
    }
}
