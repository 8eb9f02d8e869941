/*
 * Stand-in for the platform's BusinessDataServiceHelper over an in-memory data store: rows live per
 * entity name, keyed by id, for the life of the JVM. Reads hand out copies, so a row changes only
 * when it is saved through SaveServiceHelper. The selected fields are not narrowed.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();

    static Map<Object, DynamicObject> rows(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        Map<Object, DynamicObject> rows = rows(entityName);
        synchronized (rows) {
            for (Map.Entry<Object, DynamicObject> entry : rows.entrySet()) {
                if (matches(entry.getValue(), filters)) {
                    result.put(entry.getKey(), entry.getValue().copy());
                }
            }
        }
        return result;
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadFromCache(entityName, selectProperties, filters).values().stream().findFirst().orElse(null);
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }
}
