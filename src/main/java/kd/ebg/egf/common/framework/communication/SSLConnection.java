/*
 * An IConnection over an SSL socket, used through a proxy. A message, either way, is its length in
 * bytes as 8 decimal digits followed by the message in UTF-8.
 */
package kd.ebg.egf.common.framework.communication;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class SSLConnection extends TcpConnection {

    public SSLConnection(String host, int port, int timeout) {
        super(host, port, timeout);
    }

    @Override
    protected Socket createSocket() throws IOException {
        // Returns an unconnected socket from the JVM's default SSL factory;
        // TcpConnection.openConnection then connects it with the timeout.
        return SSLSocketFactory.getDefault().createSocket();
    }

    @Override
    protected String getScheme() {
        return "ssl";
    }

    public void sendMsg(OutputStream os, String msg) {
        byte[] bytes = msg.getBytes(StandardCharsets.UTF_8);
        try {
            // The header counts UTF-8 bytes, not characters: "hé" is 3 bytes and goes out as
            // "00000003hé". A message of 100000000 bytes or more needs more than 8 digits.
            os.write(String.format("%08d", bytes.length).getBytes(StandardCharsets.US_ASCII));
            os.write(bytes);
            os.flush();
        } catch (IOException e) {
            // Write failures become service exceptions, whereas getResponse lets IOException
            // through to its caller.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String getResponse(InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        byte[] length = new byte[8];
        // Blocks until all 8 header bytes arrive and throws EOFException if the stream ends first.
        // A header that is not decimal digits makes parseInt throw NumberFormatException.
        in.readFully(length);
        byte[] bytes = new byte[Integer.parseInt(new String(length, StandardCharsets.US_ASCII))];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
