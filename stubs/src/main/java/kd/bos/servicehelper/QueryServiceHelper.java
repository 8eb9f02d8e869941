/*
 * Stand-in for the platform's QueryServiceHelper, reading the same in-memory data store as
 * BusinessDataServiceHelper.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * selectFields is ignored, so the rows carry every stored field, unlike the platform's query,
     * which returns only the selected ones.
     */
    public static List<DynamicObject> query(String entityName, String selectFields, QFilter[] filters) {
        return new ArrayList<>(BusinessDataServiceHelper.loadFromCache(entityName, selectFields, filters).values());
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(entityName, selectFields, filters);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return queryOne(entityName, null, filters) != null;
    }
}
