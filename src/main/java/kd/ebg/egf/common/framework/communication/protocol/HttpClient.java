/*
 * One HTTP request over HttpURLConnection: the constructor connects to host:port/uri with the given
 * headers, timeout (milliseconds, for connecting and for reading) and method; the streams, response
 * code and headers are then the connection's.
 */
package kd.ebg.egf.common.framework.communication.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpClient {

    protected final HttpURLConnection connection;

    public HttpClient(String host, int port, String uri, Map<String, String> header, int timeout, String method) throws IOException {
        this("http", host, port, uri, header, timeout, method);
    }

    protected HttpClient(String scheme, String host, int port, String uri, Map<String, String> header, int timeout, String method) throws IOException {
        String path = uri == null ? "" : uri;
        if (!path.isEmpty() && !path.startsWith("/")) {
            path = "/" + path;
        }
        connection = (HttpURLConnection) new URL(scheme + "://" + host + ":" + port + path).openConnection();
        // The same timeout in milliseconds caps connecting and each read; as in HttpURLConnection,
        // 0 waits without limit.
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod(method);
        connection.setDoInput(true);
        // Output is on for every method but GET, so a body can be written for POST and the rest.
        connection.setDoOutput(!"GET".equalsIgnoreCase(method));
        if (header != null) {
            header.forEach(connection::setRequestProperty);
        }
        // Because the connection is made here, every header must come through the constructor;
        // request properties cannot be set afterwards.
        connection.connect();
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    /**
     * Reading the status completes the request, so any body must be written through
     * getOutputStream before this call.
     */
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public void closeConnection() {
        connection.disconnect();
    }
}
