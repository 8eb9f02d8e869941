/*
 * Stand-in for the platform's ConfigurationUtil: a setting is a JVM system property.
 */
package kd.bos.util;

public class ConfigurationUtil {

    public static String getString(String key) {
        return System.getProperty(key);
    }
}
