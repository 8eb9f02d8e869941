/*
 * Carries out one request/response exchange over an IConnection: it gets the connection from a
 * ConnectionFactory, opens it and stores it in the EBContext, writes the request, picks the input
 * or error stream by response code, then reads and logs the response. Whether EBContext reports a
 * proxy type decides the SSL proxy path, where sending, receiving and closing go through the
 * SSLConnection kept in the context. That is why openConnection must run before send and recv.
 * Subclasses steer the request format, the success codes and the logging by overriding the simple
 * hooks, which by default return false, null or an empty set.
 */
package kd.ebg.egf.common.framework.bank.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

public class AbstractImpl {

    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractImpl.class);

    /**
     * Fallbacks used by send when getFormKey or fileName returns null or an empty string.
     */
    private static final String defaultFormKey = "key";
    private static final String defaultFileName = "upload.txt";

    public boolean isForm() {
        return false;
    }

    public boolean isFormFile() {
        return false;
    }

    /**
     * 获取成功的http状态码
     *
     * @return
     */
    public HashSet<Integer> getSuccessResponseCodes() {
        // An empty set makes isSuccessConnection accept every response code, so subclasses must
        // override this to make getInputStream ever return the error stream.
        return new HashSet<>();
    }

    /**
     * 判断通讯是否成功
     *
     * @return
     */
    public boolean isSuccessConnection(IConnection iConnection) throws IOException {
        HashSet<Integer> successResponseCodes = getSuccessResponseCodes();
        // Null or empty means no filter: it returns true without reading the response code from
        // the connection.
        if (successResponseCodes == null || successResponseCodes.isEmpty()) {
            return true;
        }
        final int responseCode = iConnection.getResponseCode();
        return successResponseCodes.contains(responseCode);
    }

    public boolean isSSLProxyConnection() {
        // Any non-null proxy type counts as an SSL proxy connection; the context is used without a
        // null check, so it must exist.
        return EBContext.getContext().getProxyType() != null;
    }

    public String getFormKey() {
        return null;
    }

    public String fileName() {
        return null;
    }

    /**
     * 哪些服务过程不记响应报文
     *
     * @return
     */
    public boolean isRemoveResponseWrite() {
        return false;
    }

    /**
     * 记录响应报文，不记录时仅在日志中输出较短的报文
     *
     * @param responseStr
     */
    public void writeResponseLogger(String responseStr) {
        // Suppression is on if either the subclass hook or the context flag asks for it; the
        // context flag can only turn it on, never off.
        boolean removeWriteResponseLog = isRemoveResponseWrite();
        EBContext context = EBContext.getContext();
        if (context != null) {
            if (context.isRemoveWriteResponseLog()) {
                removeWriteResponseLog = true;
            }
        }
        if (removeWriteResponseLog) {
            // When suppressed, only a response of 1 to 199 characters reaches the info log; a
            // 250-character response is not logged at all.
            if (StringUtils.isNotEmpty(responseStr) && responseStr.length() < 200) {
                logger.info("响应报文：\n" + responseStr);
            }
            return;
        }
        String logPath = "response";
        // A business sequence id is generated if missing, so the file log entry always has one.
        if (StringUtils.isEmpty(EBContext.getContext().getLogBizSeqID())) {
            EBContext.getContext().setLogBizSeqID(Sequence.gen18Sequence());
        }
        // The context type is left set to "response" after this method returns.
        EBContext.getContext().setType(logPath);
        logger.infoFilerLog(responseStr);
    }

    public String recv(InputStream is) {
        // The SSL path reads through the SSLConnection stored in the context by openConnection;
        // any failure, including a failed cast, is wrapped by handleException.
        if (isSSLProxyConnection()) {
            try {
                SSLConnection sslConnection = (SSLConnection) EBContext.getContext().getConnection();
                String response = sslConnection.getResponse(is);
                writeResponseLogger(String.format(ResManager.loadKDString("SSL接收到的响应%1$s，%2$s。", "SSLConnection_9", "ebg-egf-common"),
                        "\n", response));
                return response;
            } catch (Exception e) {
                throw handleException(e);
            }
        } else {
            // The stream is read to the end; the info line receives only empty arguments, and the
            // body itself goes to writeResponseLogger.
            final String response = IOUtils.readFully(is);
            logger.info(String.format(ResManager.loadKDString("接收到的响应%1$s %2$s", "SSLConnection_7", "ebg-egf-common"),
                    "", ""));
            writeResponseLogger(response);
            return response;
        }
    }

    public EBServiceException handleException(Exception e) {

        // This check runs first, so an EBServiceException with an empty message is rewrapped with
        // the generic message and without its error code.
        if (StringUtils.isEmpty(e.getMessage())) {
            return EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("输入流获取异常。", "AbstractImpl_0", "ebg-egf-common"),
                    e);
        }

        // A non-empty EBServiceException keeps its error code in the new exception.
        if (e instanceof EBServiceException) {
            return EBExceiptionUtil.serviceException(e.getMessage(), ((EBServiceException) e).getErrorCode(), e);

        }
        return EBExceiptionUtil.serviceException(e.getMessage(), e);

    }

    public InputStream getInputStream(IConnection iConnection) {
        try {
            // Runs before the status check; the default showHeaders does nothing.
            showHeaders(iConnection);
            boolean isSuccessConnection = isSuccessConnection(iConnection);
            if (isSuccessConnection) {
                return iConnection.getInputStream();
            }
            // On a rejected code the error stream is returned, so recv still reads the error body
            // instead of throwing.
            return iConnection.getErrorStream();
        } catch (IOException e) {
            String errInfo = ResManager.loadKDString("输入流获取异常。", "AbstractImpl_0", "ebg-egf-common");
            // An IOException with a message gets that message appended to the error text;
            // otherwise the generic text is used.
            if (!StringUtils.isEmpty(e.getMessage())) {
                errInfo = String.format(ResManager.loadKDString("获取输入流异常,%s", "AbstractImpl_1", "ebg-egf-common"), e.getMessage());
            }
            throw EBExceiptionUtil.serviceException(errInfo, e);
        }
    }

    public void send(OutputStream os, String rqstStr) {
        // On the SSL path the form hooks are ignored and the raw request is sent through sendMsg.
        if (isSSLProxyConnection()) {
            SSLConnection sslConnection = (SSLConnection) EBContext.getContext().getConnection();
            sslConnection.sendMsg(os, rqstStr);
            return;
        }
        // File form is checked before plain form, so the multipart body wins if both hooks return
        // true.
        if (isFormFile()) {
            String formKey = StringUtils.isEmpty(getFormKey()) ? defaultFormKey : getFormKey();
            String fileName = StringUtils.isEmpty(fileName()) ? defaultFileName : fileName();
            sendFileForm(os, rqstStr, formKey, fileName);
        } else if (isForm()) {
            String formKey = StringUtils.isEmpty(getFormKey()) ? defaultFormKey : getFormKey();
            sendForm(os, rqstStr, formKey);
        } else {
            IOUtils.sendFully(os, rqstStr);
        }
    }

    public void sendForm(OutputStream os, String rqstStr, String formKey) {
        StringBuilder formPayload = new StringBuilder();
        try {
            // With the request charset, key "key" and request "a b" produce the body "key=a+b".
            formPayload.append(formKey).append("=").append(URLEncoder.encode(rqstStr, RequestContextUtils.getCharset()));
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("form 表单格式转换失败", "AbstractImpl_2", "ebg-egf-common"), e);
        }
        IOUtils.sendFully(os, formPayload.toString());
    }

    public static String end = "\r\n";
    public static String twoHyphens = "--";
    /**
     * sendFileForm opens its only part with "--" plus this value and closes the body with "--"
     * plus this value plus "--".
     */
    public static String BOUNDARY = "*****formboundary";

    public void sendFileForm(OutputStream os, String rqstStr, String formKey, String fileName) {
        final String CONTENT_DISPOSITION_FILE_TEMPLATE = "Content-Disposition: form-data; name=\"{}\"; filename=\"{}\"\r\n";
        final String CONTENT_TYPE_FILE_TEMPLATE = "Content-Type: {}\r\n\r\n";

        StringBuilder builder = StrUtil.builder();
        // The body has one part: the boundary line, Content-Disposition with formKey and fileName,
        // a Content-Type line, a blank line, the request text, then the closing boundary.
        builder.append("--").append(BOUNDARY).append("\r\n");

        builder.append(StrUtil.format(CONTENT_DISPOSITION_FILE_TEMPLATE, formKey, fileName));
        builder.append(StrUtil.format(CONTENT_TYPE_FILE_TEMPLATE, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(fileName), "application/octet-stream")));
        builder.append(rqstStr).append("\r\n");

        builder.append(StrUtil.format("--{}--\r\n", BOUNDARY));

        IOUtils.sendFully(os, builder.toString());
    }

    public OutputStream getOutputStream(IConnection iConnection) {
        try {
            return iConnection.getOutputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("获取输出流异常。", "AbstractImpl_3", "ebg-egf-common"), e);

        }
    }

    public void openConnection(IConnection iConnection) {
        try {
            // The connection goes into the context before it is opened, so the SSL paths in send,
            // recv and isSSLProxyConnection callers find it; it stays stored even if opening
            // fails.
            EBContext.getContext().setConnection(iConnection);
            iConnection.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);

        }
    }

    public void closeConnection(IConnection iConnection) {
        // Only SSL proxy connections are closed here; for other connections this method does
        // nothing.
        if (isSSLProxyConnection()) {
            iConnection.closeConnection();
        }
    }

    public IConnection getConnection(ConnectionFactory cf) {
        return cf.createExchangeConnection();
    }

    public IConnection getSignConnection(ConnectionFactory cf) {
        return cf.createSignConnection();
    }

    public IConnection getFrontProxyConnection(ConnectionFactory cf) {
        return cf.createFrontProxyConnection();
    }

    public IConnection getFrontProxyExtConnection(ConnectionFactory cf) {
        return cf.createFrontProxyExtConnection();
    }

    public IConnection getFileConnection(ConnectionFactory cf) {
        return cf.createFileConnection();
    }

    public IConnection getAppointConnection(ConnectionFactory cf, String protocol, String ip, String port, String timeOut) {
        return cf.createAppointConnection(protocol, ip, port, timeOut);
    }

    public IConnection getAppointHttpConnection(ConnectionFactory cf, String ip, String port, String timeOut) {
        // The fixed protocol "HTTP" or "TCP" is passed on to createAppointConnection.
        return getAppointConnection(cf, "HTTP", ip, port, timeOut);
    }

    public IConnection getAppointTcpConnection(ConnectionFactory cf, String ip, String port, String timeOut) {
        return getAppointConnection(cf, "TCP", ip, port, timeOut);
    }

    public IConnection getValidateConnection(ConnectionFactory cf) {
        return cf.createValidateConnection();
    }

    public ConnectionFactory getConnectionFactory() {
        // Every call auto-initialises the factory and then applies the configFactory hook, which
        // does nothing by default.
        ConnectionFactory cf = ConnectionFactory.getInstanceAutoInit();
        configFactory(cf);
        return cf;
    }


    /**
     * 1. closeOutputStreamQuietly
     * 2. closeInputStreamQuietly
     * SSL连接时，输出流暂存，在关闭输入流时一并关闭
     */

    private OutputStream outputStream = null;

    public void closeOutputStreamQuietly(OutputStream os) {
        if (isSSLProxyConnection()) {
            // On the SSL path the output stream is kept open in this field, and
            // closeInputStreamQuietly closes it later.
            this.outputStream = os;
        } else {
            IOUtils.closeOutputStreamQuietly(os);
        }
    }

    public void closeInputStreamQuietly(InputStream is) {
        if (isSSLProxyConnection()) {
            // The stored output stream is closed before the input stream, keeping the close order
            // after the response is read.
            IOUtils.closeOutputStreamQuietly(outputStream);
        }
        IOUtils.closeInputStreamQuietly(is);
    }

    @SdkDeprecated
    public void configFactory(ConnectionFactory cf) {
    }

    /**
     * show http/ip headers
     *
     * @param connection
     */
    public void showHeaders(IConnection connection) {

    }

}
