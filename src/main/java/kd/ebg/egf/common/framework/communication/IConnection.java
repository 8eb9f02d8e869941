/*
 * Common contract that lets callers open a connection, use its output, input and error streams,
 * read the status code and headers, and close it, whatever transport sits underneath.
 */
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.sdk.annotation.SdkDeprecated;

public interface IConnection {

    @SdkDeprecated
    void openConnection() throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    InputStream getErrorStream() throws IOException;

    void closeConnection();

    String getUrl();

    String getHeaderField(String key);
}
