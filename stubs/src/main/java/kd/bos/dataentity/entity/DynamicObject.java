/*
 * Stand-in for the platform's DynamicObject: one row of an entity, its fields kept by name. A dotted
 * name such as bank_version.number is just that field's name.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values;

    public DynamicObject(String entityName) {
        this(entityName, new HashMap<>());
    }

    private DynamicObject(String entityName, Map<String, Object> values) {
        this.entityName = entityName;
        this.values = values;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : String.valueOf(value);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public DynamicObject copy() {
        return new DynamicObject(entityName, new HashMap<>(values));
    }
}
