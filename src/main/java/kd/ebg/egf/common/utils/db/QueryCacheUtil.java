/*
 * Passes the entity name, the field list and the filters straight to the platform query on each
 * call, keeps no cache of its own, and returns the result as given.
 */
package kd.ebg.egf.common.utils.db;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class QueryCacheUtil {

    public static List<DynamicObject> getDynamicObjectListNoCache(String entityName, String selectFields, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, selectFields, filters);
    }
}
