/*
 * Uploads a file through a front-proxy connection as an XML message and returns the file name
 * found in the reply. uploadFile drives the flow: packUplaodFileXML builds a simulator root with a
 * head from createHead and a body carrying the file name and content, sendAndRecvMsg exchanges it
 * over the connection from the inherited AbstractImpl helpers, and parseUplaodFileXML checks both
 * header and body status before reading the result. The shared EBContext charset is switched to
 * UTF-8 only for the exchange and put back afterwards. getMD5 is a standalone helper returning a
 * lowercase hex digest.
 */
package kd.ebg.egf.common.codeless.PackerUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.HttpConnection;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class FroxyImpl extends AbstractImpl {
    /**
     * The type argument becomes the head's bizType, and any failure status in the reply surfaces
     * as a service exception thrown from parseUplaodFileXML.
     */
    public String uploadFile(String bizSeqId, String fileName, String Content, String type) {
        String rqstStr = packUplaodFileXML(fileName, Content, type);
        String rspStr = sendAndRecvMsg(rqstStr, bizSeqId);
        return parseUplaodFileXML(rspStr);
    }

    /**
     * Returns null for null or empty input; otherwise hashes the bytes of s in the given encoding,
     * and an unknown encoding name throws UnsupportedEncodingException to the caller.
     */
    public static String getMD5(String s, String encoding) throws UnsupportedEncodingException {
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
        if (md5 != null) {
            md5.update(s.getBytes(encoding));
        }

        StringBuilder sb = new StringBuilder();
        if (md5 != null) {
            for (byte b : md5.digest()) {
                // Each digest byte is printed as two uppercase hex digits and the whole string is
                // lowercased at the end, so MD5's 16 bytes give 32 lowercase hex characters.
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    public String packUplaodFileXML(String fileName, String Content, String type) {
        Element simulator = JDomUtils.createRoot("simulator");
        Element head = createHead(type);
        JDomUtils.addChild(simulator, head);
        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        // bankMsg is always sent as an empty element; only file and fileContent carry caller data.
        JDomUtils.addChild(reqPara, "bankMsg", "");
        JDomUtils.addChild(reqPara, "file", fileName);
        JDomUtils.addChild(reqPara, "fileContent", Content);

        // Serialised as UTF-8, matching the charset forced during sendAndRecvMsg and the one used
        // to parse the reply.
        return JDomUtils.root2String(simulator, "UTF-8");
    }

    public static Element createHead(String bizType) {
        // A fresh number from Sequence.genSequence is used for every message built this way.
        return createHead(bizType, Sequence.genSequence());
    }

    public static Element createHead(String bizType, String seqno) {
        Element head = new Element("head");
        JDomUtils.addChild(head, "sequence", seqno);
        JDomUtils.addChild(head, "bizType", bizType);
        // 设定报文传输的时区
        TimeZone china = TimeZone.getTimeZone("GMT+08:00");// 中国（北京）
        // Date and time are formatted in the fixed GMT+08:00 zone whatever the server's default
        // zone is, each from its own new Date().
        JDomUtils.addChild(head, "reqDate", DateTimeUtils.formatDate(new Date(), china));
        JDomUtils.addChild(head, "reqTime", DateTimeUtils.formatTime(new Date(), china));

        return head;
    }

    public String sendAndRecvMsg(String rqstStr, String bizSeqId) {
        // Remember the caller's charset so the finally block can restore it; the context is
        // shared, so leaving UTF-8 in place would change how later requests are handled.
        String loginCharSetName = EBContext.getContext().getCharsetName();
        String rspStr = "";
        try {
            EBContext.getContext().setCharsetName("UTF-8");// 设置的响应UTF-8，获取连接前的CharSet应改置回去
            ConnectionFactory connectionFactory = this.getConnectionFactory();
            // The connection comes from the front-proxy settings of the inherited connection
            // factory and must be opened before its streams are requested.
            IConnection conn = this.getFrontProxyConnection(connectionFactory);
            openConnection(conn);
            try (OutputStream os = getOutputStream(conn)) {
                // The request is written in full before the input stream is opened, so the reply
                // is only read after the whole request has been sent.
                send(os, rqstStr);

                try (InputStream is = getInputStream(conn)) {
                    rspStr = recv(is);
                } catch (Exception ex) {
                    throw ex;
                }
            } catch (Exception ex) {
                throw ex;
            }
        } catch (Exception e) {
            // Failures while getting or opening the connection, sending or receiving are wrapped
            // into a service exception.
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            EBContext.getContext().setCharsetName(loginCharSetName);
        }

        return rspStr;
    }

    public String parseUplaodFileXML(String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, "UTF-8");
        BankResponse rsp = parseHeader(root);
        // First check: the head's rspcode must be exactly BIZ_SUCCESS, otherwise that code and
        // rspMsg are put into the error text.
        if (!"BIZ_SUCCESS".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString(
                                    "文件上传异常 ，%1$s，%2$s。",
                                    "CCB_DCFileUtil_9", "ebg-egf-common")
                            , rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        Element status = JDomUtils.getChildElementNotNull(rspPara, "status");
        // Second check on body/rspPara/status: code is required and must equal SUCCESS, while msg
        // is optional and only appears in the error text.
        String ReturnCode = JDomUtils.getChildTextTrimNotNull(status, "code", ResManager.loadKDString("业务状态码", "CCB_DCFileUtil_1", "ebg-egf-common"));
        String ReturnMsg = JDomUtils.getChildTextTrim(status, "msg");
        if (!"SUCCESS".equals(ReturnCode)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString(
                                    "文件上传失败 ，%1$s，%2$s。",
                                    "CCB_DCFileUtil_8", "ebg-egf-common")
                            , ReturnCode, ReturnMsg));
        }

        Element filContent = JDomUtils.getChildElementNotNull(rspPara, "fileContent");
        // The trimmed text of rspPara/fileContent is what the upload returns.
        return filContent.getTextTrim();
    }

    public static BankResponse parseHeader(Element root) {
        // head is required and so is its rspcode, which is looked up with a label for the error; a
        // missing rspMsg becomes blank instead.
        Element Head = JDomUtils.getChildElementNotNull(root, "head");
        // 2.返回码
        String IBSReturnCode = JDomUtils.getChildTextNotNull(Head, "rspcode",
                ResManager.loadKDString("响应码", "FroxyImpl_2", "ebg-egf-common"));
        String IBSReturnMsg = JDomUtils.getChildTextNullAsBlank(Head, "rspMsg");

        BankResponse response = new BankResponse();
        response.setResponseCode(IBSReturnCode);
        response.setResponseMessage(IBSReturnMsg);

        return response;
    }

    //不需要了
    private String sendAndRecvMsg(String rqstStr) {
        // Builds its own HttpConnection from the bank parameters ip, frontProxy_port and timeout
        // rather than the connection factory; port and timeout must be integer strings or parseInt
        // throws NumberFormatException.
        String ip = RequestContextUtils.getBankParameterValue("ip");
        String portStr = RequestContextUtils.getBankParameterValue("frontProxy_port");
        String timeOutStr = RequestContextUtils.getBankParameterValue("timeout");

        int port = Integer.parseInt(portStr);
        int timeOut = Integer.parseInt(timeOutStr);
        Map<String, String> header = new HashMap<String, String>();
        IConnection conn = new HttpConnection(ip, port, "", header, timeOut);
        openConnection(conn);
        String rspStr = "";
        try (OutputStream os = getOutputStream(conn)) {
            // Both directions use UTF-8 directly, and an error in either is rethrown as a service
            // exception with the same message.
            IOUtils.sendFully(os, rqstStr, "UTF-8");

            try (InputStream is = getInputStream(conn)) {
                rspStr = IOUtils.readFully(is, "UTF-8");
            } catch (Exception ex) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常", "CCB_DCFileUtil_6", "ebg-egf-common"), ex);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常", "CCB_DCFileUtil_6", "ebg-egf-common"), e);
        }
        return rspStr;
    }


}
