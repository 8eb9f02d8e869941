/*
 * Plain mutable holder of four strings (customID, attrKey, objectID and objectName), each with a
 * getter and setter that do no checks; with no equals or hashCode of its own, two instances
 * compare by identity and every field starts as null.
 */
package kd.ebg.egf.common.model.properties;

public class ObjectPropertiesKey {

    private String customID;
    private String attrKey;
    private String objectID;
    private String objectName;

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getAttrKey() {
        return attrKey;
    }

    public void setAttrKey(String attrKey) {
        this.attrKey = attrKey;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }
}
