/*
 * The gateway context of the current thread: the bank login and customer being served, its bank
 * parameters and charset, the connection in use and the state of the exchange and its logging.
 * The library's caller fills it before calling in.
 */
package kd.ebg.egf.common.context;

import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.conf.IParameter;

public class EBContext {

    /**
     * Each thread gets its own context. It is created on the thread's first getContext call and
     * kept for the thread's life, since nothing in this class removes it, so a pooled thread still
     * holds the values set by its last task.
     */
    private static final ThreadLocal<EBContext> CURRENT = ThreadLocal.withInitial(EBContext::new);

    /**
     * IOUtils uses this default whenever no charset is given. The upload example switches it to
     * GBK before calling in.
     */
    private String charsetName = "UTF-8";
    /**
     * Any non-null value makes ConnectionFactory.createExchangeConnection return a bare
     * SSLConnection instead of a logged HTTP one.
     */
    private String proxyType;
    private IConnection connection;
    private boolean removeWriteResponseLog;
    private String logBizSeqID;
    private String type;
    /**
     * Holds the stage constants of AbstractBankXmlImpl (1 connection, 2 connected, 3 parse), and
     * stays 0 until one is set.
     */
    private int processFlag;
    private Throwable throwableAfterSend;
    private Throwable exceptionMsg;
    private String bizName;
    private boolean unitTest;
    private String customID;
    private String bankVersionID;
    private String bankLoginID;
    /**
     * Every bank-parameter lookup in RequestContextUtils goes through this, so it must be set
     * before any connection is created. The example passes a Map's get method.
     */
    private IParameter parameter;

    /**
     * Values set on the returned object are seen only by later calls on the same thread; another
     * thread gets a separate instance.
     */
    public static EBContext getContext() {
        return CURRENT.get();
    }

    public String getCharsetName() {
        return charsetName;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public IConnection getConnection() {
        return connection;
    }

    public void setConnection(IConnection connection) {
        this.connection = connection;
    }

    public boolean isRemoveWriteResponseLog() {
        return removeWriteResponseLog;
    }

    public void setRemoveWriteResponseLog(boolean removeWriteResponseLog) {
        this.removeWriteResponseLog = removeWriteResponseLog;
    }

    public String getLogBizSeqID() {
        return logBizSeqID;
    }

    public void setLogBizSeqID(String logBizSeqID) {
        this.logBizSeqID = logBizSeqID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getProcessFlag() {
        return processFlag;
    }

    public void setProcessFlag(int processFlag) {
        this.processFlag = processFlag;
    }

    public Throwable getThrowableAfterSend() {
        return throwableAfterSend;
    }

    public void setThrowableAfterSend(Throwable throwableAfterSend) {
        this.throwableAfterSend = throwableAfterSend;
    }

    public Throwable getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(Throwable exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public boolean isUnitTest() {
        return unitTest;
    }

    public void setUnitTest(boolean unitTest) {
        this.unitTest = unitTest;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public IParameter getParameter() {
        return parameter;
    }

    public void setParameter(IParameter parameter) {
        this.parameter = parameter;
    }
}
