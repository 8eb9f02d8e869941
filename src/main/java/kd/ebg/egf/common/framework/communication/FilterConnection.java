/*
 * An IConnection that wraps another and passes every call on. Its streams call the read and write
 * hooks with the bytes moved; the hooks do nothing until a subclass overrides them.
 */
package kd.ebg.egf.common.framework.communication;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Subclasses see traffic only through the four hooks. The error stream, response code and headers
 * pass straight through unwrapped, so bytes read from getErrorStream never reach afterRead.
 */
public abstract class FilterConnection implements IConnection {

    protected IConnection connection;

    public FilterConnection(IConnection connection) {
        this.connection = connection;
    }

    public IConnection getConnection() {
        return connection;
    }

    @Override
    public void openConnection() throws IOException {
        connection.openConnection();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // A fresh wrapper is built on each call, around whatever stream the wrapped connection
        // returns at that moment.
        return new FilterInputStream(connection.getInputStream()) {
            @Override
            public int read() throws IOException {
                // Goes through the array read so single-byte reads also fire the hooks. The & 0xff
                // turns a byte such as 0xFF into 255 instead of -1, which would read as end of
                // stream.
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                beforeRead(this);
                int n = in.read(b, off, len);
                // afterRead gets an empty array at end of stream (-1) or on a zero-length read;
                // otherwise it gets a copy of exactly the n bytes read. For example, n=3 at off=10
                // copies b[10..12].
                afterRead(this, n <= 0 ? new byte[0] : Arrays.copyOfRange(b, off, off + n));
                return n;
            }
        };
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return new FilterOutputStream(connection.getOutputStream()) {
            @Override
            public void write(int b) throws IOException {
                // Goes through the array write so single-byte writes also fire both hooks.
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // The copy is taken before writing, so a hook that edits its array cannot change
                // what is written, which is always taken from b.
                byte[] bytes = Arrays.copyOfRange(b, off, off + len);
                beforeWrite(this, bytes);
                out.write(b, off, len);
                afterWrite(this, bytes);
            }
        };
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public InputStream getErrorStream() throws IOException {
        return connection.getErrorStream();
    }

    @Override
    public void closeConnection() {
        connection.closeConnection();
    }

    @Override
    public String getUrl() {
        return connection.getUrl();
    }

    @Override
    public String getHeaderField(String key) {
        return connection.getHeaderField(key);
    }

    public void beforeRead(InputStream inputStream) {
    }

    public void afterRead(InputStream inputStream, byte[] bytes) {
    }

    public void beforeWrite(OutputStream outputStream, byte[] bytes) {
    }

    public void afterWrite(OutputStream outputStream, byte[] bytes) {
    }
}
