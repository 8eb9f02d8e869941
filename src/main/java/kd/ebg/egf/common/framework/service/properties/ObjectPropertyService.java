/*
 * Reads an object's stored property: rows of aqap_object_properties with custom_id, object_name,
 * object_id, attr_key and attr_value.
 */
package kd.ebg.egf.common.framework.service.properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;

public class ObjectPropertyService {

    private static final ObjectPropertyService instance = new ObjectPropertyService();

    public static ObjectPropertyService getInstance() {
        return instance;
    }

    /**
     * The stored value, or null when there is none.
     */
    public String getPropertyValue(ObjectPropertiesKey key) {
        QFilter filter = QFilter.of("custom_id = ? and object_name = ? and object_id = ? and attr_key = ?",
                key.getCustomID(), key.getObjectName(), key.getObjectID(), key.getAttrKey());
        DynamicObject row = BusinessDataServiceHelper.loadSingleFromCache("aqap_object_properties", "attr_value", filter.toArray());
        return row == null ? null : row.getString("attr_value");
    }
}
