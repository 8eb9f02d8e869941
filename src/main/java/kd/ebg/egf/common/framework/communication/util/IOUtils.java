/*
 * Writes and reads whole messages, in the context's charset unless one is given, and closes
 * streams quietly. A missing stream reads as empty text.
 */
package kd.ebg.egf.common.framework.communication.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class IOUtils {

    public static void sendFully(OutputStream os, String text) {
        // Uses the current thread's context charset, UTF-8 unless the caller set another, such as
        // GBK in the upload example.
        sendFully(os, text, RequestContextUtils.getCharset());
    }

    public static void sendFully(OutputStream os, String text, String charset) {
        try {
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also surfaces as a service exception. The flush pushes the bytes
            // out before the call returns.
            os.write(text.getBytes(charset));
            os.flush();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public static String readFully(InputStream is) {
        return readFully(is, RequestContextUtils.getCharset());
    }

    public static String readFully(InputStream is, String charset) {
        if (is == null) {
            return "";
        }
        try {
            // Reads until end of stream, so it blocks until the peer closes or the stream's read
            // timeout fires, and it holds the whole message in memory.
            return new String(is.readAllBytes(), charset);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public static void closeOutputStreamQuietly(OutputStream os) {
        closeQuietly(os);
    }

    public static void closeInputStreamQuietly(InputStream is) {
        closeQuietly(is);
    }

    /**
     * Tolerates null and drops close failures, so it can run in a finally block without masking an
     * earlier exception.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // nothing to do
        }
    }
}
