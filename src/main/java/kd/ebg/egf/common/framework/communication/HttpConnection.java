/*
 * Describes a plain-HTTP endpoint as an IConnection and hands all I/O to an HttpClient. The
 * constructors only record host, port, path, header map, timeout and method, and nothing is
 * created until openConnection builds the client from them. Every stream, status, header and close
 * call then delegates to that client. These calls must follow openConnection, or they dereference
 * a null field. getUrl is the only member that works before opening.
 */
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import kd.ebg.egf.common.framework.communication.protocol.HttpClient;
import kd.ebg.egf.common.utils.string.StringUtils;

public class HttpConnection implements IConnection {

    public static final String REQUEST_METHOD_POST = "POST";
    public static final String REQUEST_METHOD_GET = "GET";

    public static final String REQUEST_METHOD = "Request Method";
    private HttpClient httpClient;
    private String host;
    private int port;
    private String uri;
    private Map<String, String> header;
    private int timeout;
    private String method;


    /**
     * Defaults the request method to POST.
     */
    public HttpConnection(String host, int port, String uri, Map<String, String> header, int timeout) {
        this(host, port, uri, header, timeout, REQUEST_METHOD_POST);
    }

    /**
     * Keeps the caller's header map by reference and accepts any method string unchecked; both
     * reach HttpClient unchanged when openConnection runs.
     */
    public HttpConnection(String host, int port, String uri, Map<String, String> header, int timeout, String method) {
        this.host = host;
        this.port = port;
        this.uri = uri;
        this.header = header;
        this.timeout = timeout;
        this.method = method;
    }


    /**
     * Each call builds a fresh client from the stored settings and replaces the previous
     * reference.
     */
    @Override
    public void openConnection() throws IOException {
        httpClient = new HttpClient(host, port, uri, header, timeout, method);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return httpClient.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return httpClient.getOutputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return httpClient.getResponseCode();
    }

    @Override
    public InputStream getErrorStream() throws IOException {
        return getHttpClient().getErrorStream();
    }


    @Override
    public void closeConnection() {
        httpClient.closeConnection();
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://").append(host).append(':').append(port);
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
        return getHttpClient().getConnection().getHeaderField(key);
    }


}
