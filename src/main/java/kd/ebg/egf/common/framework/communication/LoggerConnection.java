/*
 * Wraps another IConnection and adds logging around its traffic. Open, close, error-stream and
 * header calls go straight to the wrapped connection. The read and write hooks inherited from
 * FilterConnection receive the bytes that were moved. The write hook decodes the sent bytes with
 * the connection's charset, formats them as XML and logs them under the "request" phase. Log state
 * lives in EBContext, where writeLogger sets a business sequence ID once and records the phase of
 * each entry.
 */
package kd.ebg.egf.common.framework.communication;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.util.XMLFormat;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.LogFilterUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

public class LoggerConnection extends FilterConnection {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(LoggerConnection.class);
    private static final String BANK_MESSAGE_LOG = "aqap_message.";

    private static String requestSeqID;

    public LoggerConnection(IConnection connection) {
        super(connection);

    }

    @Override
    public void openConnection() throws IOException {
        connection.openConnection();
    }


    @Override
    public InputStream getErrorStream() throws IOException {
        return getConnection().getErrorStream();
    }


    @Override
    public void closeConnection() {
        connection.closeConnection();
    }


    @Override
    public String getHeaderField(String key) {
        return getConnection().getHeaderField(key);
    }


    @Override
    public void beforeRead(InputStream inputStream) {
        writeLog("", ResManager.loadKDString("准备读取数据", "LoggerConnection_0", "ebg-egf-common"));
    }

    @Override
    public void afterRead(InputStream inputStream, byte[] bytes) {
        // A null array throws here. Otherwise length cannot be negative, so the first branch is
        // taken only for an empty array.
        int n = bytes.length;
        if (n <= 0) {
            writeLog("", ResManager.loadKDString("暂无数据可读。", "LoggerConnection_1", "ebg-egf-common"));
        } else {
            writeLog("", String.format(ResManager.loadKDString("读取到了%s字节。", "LoggerConnection_2", "ebg-egf-common"), n));
        }
    }


    @Override
    public void beforeWrite(OutputStream outputStream, byte[] bytes) {
        writeLog("", ResManager.loadKDString("获取输出流成功，准备发送数据。", "LoggerConnection_4", "ebg-egf-common"));
    }

    @Override
    public void afterWrite(OutputStream outputStream, byte[] bytes) {
        int n = bytes.length;
        if (n <= 0) {
            writeLog("", ResManager.loadKDString("没有数据可发送了", "LoggerConnection_5", "ebg-egf-common"));
        } else {
            // A non-empty payload needs a charset to turn the bytes back into text for the request
            // log.
            String charSetName = getCharset();
            // Guava throws IllegalArgumentException with this message when no charset name is
            // available. Charset.forName then throws for a name the JVM does not recognise.
            Preconditions.checkArgument(!Strings.isNullOrEmpty(charSetName),
                    ResManager.loadKDString("开发错误，未指定字符集。", "LoggerConnection_3", "ebg-egf-common"));
            Charset charset = Charset.forName(charSetName);
            String requestXml = new String(bytes, charset);
            writeLog("request", XMLFormat.formatXml(requestXml, charset));
            writeLog("", String.format(ResManager.loadKDString("已发送 %s 字节的数据。", "LoggerConnection_6", "ebg-egf-common"), n));
        }
    }

    /**
     * A wrapped SSLConnection always decodes as UTF-8. Any other connection uses the charset name
     * held by the current EBContext, which afterWrite requires to be non-empty.
     */
    private String getCharset() {
        if (connection instanceof SSLConnection) {
            return "UTF-8";
        } else {
            return EBContext.getContext().getCharsetName();
        }
    }


    @SdkDeprecated
    public static void writeLogger(String phase, String message) {
        // A sequence ID is generated only when none is set, so later calls keep the ID already
        // stored in the context.
        if (StringUtils.isEmpty(EBContext.getContext().getLogBizSeqID())) {
            EBContext.getContext().setLogBizSeqID(Sequence.gen18Sequence());
        }
        EBContext.getContext().setType(phase);
        // The match is exact and case-sensitive: only "request" goes to infoPrivacy, while
        // "Request", "response" and any other phase go to infoFilerLog.
        if ("request".equals(phase)) {
            logger.infoPrivacy(message);
        } else {
            logger.infoFilerLog(message);
        }
    }

    @SdkDeprecated
    public static void writeLogger(String type, String title, String content) {
        StringBuilder sb = new StringBuilder();
        // Unlike the two-argument overload, this match ignores case. Content for both request and
        // response passes through LogFilterUtil.getSendResult before it is appended to the title.
        if ("request".equalsIgnoreCase(type) || "response".equalsIgnoreCase(type)) {
            // 远程请求和响应日志处理
            content = LogFilterUtil.getSendResult(content);
        }
        sb.append(title).append(content);

        logger.info(sb.toString());
    }


    /**
     * Messages with an empty type stop here, so only calls that pass a type such as "request"
     * reach writeLogger.
     */
    private static void writeLog(String type, String message) {
        if (StringUtils.isNotEmpty(type)) {
            writeLogger(type, message);
        }
    }


}
