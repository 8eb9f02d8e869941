/*
 * One HTTPS request: HttpClient over HttpsURLConnection, with the JVM's default TLS settings.
 */
package kd.ebg.egf.common.framework.communication.protocol;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpsClient extends HttpClient {

    public HttpsClient(String host, int port, String uri, Map<String, String> header, int timeout, String method) throws IOException {
        super("https", host, port, uri, header, timeout, method);
    }

    @Override
    public HttpsURLConnection getConnection() {
        return (HttpsURLConnection) connection;
    }
}
