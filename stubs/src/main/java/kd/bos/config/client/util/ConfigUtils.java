/*
 * Stand-in for the platform's ConfigUtils: the config type is read from the system property
 * configUrlType (zookeeper or local, local when unset).
 */
package kd.bos.config.client.util;

import kd.bos.config.client.ConfigUrlType;

public class ConfigUtils {

    public static ConfigUrlType getConfigUrlTypeEnum() {
        return ConfigUrlType.valueOf(System.getProperty("configUrlType", ConfigUrlType.local.name()));
    }
}
