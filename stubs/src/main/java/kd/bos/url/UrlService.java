/*
 * Stand-in for the platform's UrlService: the domain context URL is this machine's own address.
 */
package kd.bos.url;

import java.net.InetAddress;

public class UrlService {

    public static String getDomainContextUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + "/ierp";
    }
}
