/*
 * Stand-in for the platform's ResManager: the translated resources are not here, so every text is
 * returned as written in the code.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
