/*
 * Stand-in for the platform's ConfigUrlType: where the platform's configuration is kept.
 */
package kd.bos.config.client;

public enum ConfigUrlType {
    zookeeper, local
}
