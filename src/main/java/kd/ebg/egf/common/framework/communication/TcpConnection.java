/*
 * An IConnection over a plain TCP socket. A socket has no status, so an open connection reports
 * 200 and has no error stream or headers.
 */
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnection implements IConnection {

    private final String host;
    private final int port;
    private final int timeout;
    /**
     * Null until openConnection runs, so that call must come before the stream getters and
     * closeConnection. It is protected so subclasses can reach it.
     */
    protected Socket socket;

    public TcpConnection(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Hook for subclasses: SSLConnection returns an SSL socket here and overrides getScheme so
     * getUrl's prefix matches.
     */
    protected Socket createSocket() throws IOException {
        return new Socket();
    }

    protected String getScheme() {
        return "tcp";
    }

    @Override
    public void openConnection() throws IOException {
        socket = createSocket();
        // One timeout bounds both connecting and, through SO_TIMEOUT, each blocking read; a read
        // that waits longer throws SocketTimeoutException.
        socket.connect(new InetSocketAddress(host, port), timeout);
        socket.setSoTimeout(timeout);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public int getResponseCode() {
        // Always 200, whether or not the peer has sent anything.
        return HttpURLConnection.HTTP_OK;
    }

    @Override
    public InputStream getErrorStream() {
        return null;
    }

    @Override
    public void closeConnection() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public String getUrl() {
        return getScheme() + "://" + host + ":" + port;
    }

    @Override
    public String getHeaderField(String key) {
        return null;
    }
}
