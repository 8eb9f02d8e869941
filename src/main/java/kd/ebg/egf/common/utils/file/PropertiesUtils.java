/*
 * Reads a value from the ebg-egf-common.properties file on the class path; null when the file or
 * the key is missing.
 */
package kd.ebg.egf.common.utils.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

    public static String getValue(String key) {
        Properties properties = new Properties();
        try (InputStream in = PropertiesUtils.class.getResourceAsStream("/ebg-egf-common.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            return null;
        }
        return properties.getProperty(key);
    }
}
