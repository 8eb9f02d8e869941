/*
 * Stand-in for the platform's save call: stores each row in the in-memory data store under its
 * "id", giving a new id to a row that has none, and replaces a stored row with the same id.
 */
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            if (row.get("id") == null) {
                row.set("id", IDS.incrementAndGet());
            }
            Map<Object, DynamicObject> rows = BusinessDataServiceHelper.rows(row.getEntityName());
            synchronized (rows) {
                rows.put(row.get("id"), row.copy());
            }
        }
        return dataEntities;
    }
}
