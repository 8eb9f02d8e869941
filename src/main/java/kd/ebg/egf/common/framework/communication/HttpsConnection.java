/*
 * Describes a TLS endpoint as an IConnection, in the same shape as the plain connection but backed
 * by an HttpsClient. The constructors store host, port, path, header map, timeout and method, and
 * openConnection builds the client from them. Streams, status code, headers and close all delegate
 * to that client. These calls must come after openConnection, since the field stays null until
 * then. getHttpsHeaderField is only a second name for getHeaderField.
 */
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import kd.ebg.egf.common.framework.communication.protocol.HttpsClient;
import kd.ebg.egf.common.utils.string.StringUtils;

public class HttpsConnection implements IConnection {

    public static final String REQUEST_METHOD_POST = "POST";

    public static final String REQUEST_METHOD = "Request Method";
    private HttpsClient httpsClient;
    private String host;
    private int port;
    private String uri;
    private Map<String, String> header;
    private int timeout;
    private String method;


    public HttpsConnection(String host, int port, String uri, Map<String, String> header, int timeout) {
        // Defaults the request method to POST.
        this(host, port, uri, header, timeout, REQUEST_METHOD_POST);
    }

    public HttpsConnection(String host, int port, String uri, Map<String, String> header, int timeout, String method) {
        this.host = host;
        this.port = port;
        this.uri = uri;
        this.header = header;
        this.timeout = timeout;
        this.method = method;
    }


    /**
     * Each call creates a new HttpsClient from the stored settings and overwrites the previous
     * reference.
     */
    @Override
    public void openConnection() throws IOException {
        httpsClient = new HttpsClient(host, port, uri, header, timeout, method);
    }

    public HttpsClient getHttpsClient() {
        return httpsClient;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return httpsClient.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return httpsClient.getOutputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return httpsClient.getResponseCode();
    }

    @Override
    public InputStream getErrorStream() throws IOException {
        return getHttpsClient().getErrorStream();
    }


    @Override
    public void closeConnection() {
        httpsClient.closeConnection();
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("https://").append(host).append(':').append(port);
        if (!StringUtils.isEmpty(uri)) {
            if (uri.startsWith("/")) {
                sb.append(uri);
            } else {
                sb.append('/').append(uri);
            }

        }
        return sb.toString();
    }

    @Override
    public String getHeaderField(String key) {
        return getHttpsClient().getConnection().getHeaderField(key);
    }

    /**
     * Returns exactly what getHeaderField returns for the same key.
     */
    public String getHttpsHeaderField(String key) {
        return getHeaderField(key);
    }


}
