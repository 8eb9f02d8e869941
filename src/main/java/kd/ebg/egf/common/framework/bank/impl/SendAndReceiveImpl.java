/*
 * Runs one synchronous exchange through a shared singleton, reusing the inherited connection, send
 * and receive steps and accepting only HTTP 200 as success. process records its stage as a process
 * flag in EBContext, so failures during connection creation get a prefixed message. For payment
 * services, a failure after the connection is open is stored in the context and null is returned
 * instead of an exception. All other errors are converted into a pay-fail or service exception.
 */
package kd.ebg.egf.common.framework.bank.impl;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public class SendAndReceiveImpl extends AbstractBankXmlImpl {

    private static SendAndReceiveImpl instance = new SendAndReceiveImpl();

    public static SendAndReceiveImpl getInstance() {
        return instance;
    }

    @Override
    public HashSet<Integer> getSuccessResponseCodes() {
        HashSet<Integer> successResponseCodes = new HashSet<Integer>();
        // Any code other than 200 makes getInputStream return the error stream, whose body is then
        // returned as the response.
        successResponseCodes.add(200);
        return successResponseCodes;
    }


    public String process(String requestStr, boolean isPayService) {
        // The two-argument form always saves the full response log.
        return process(requestStr, isPayService, true);
    }

    public String process(String requestStr, boolean isPayService, boolean isSaveResponseLog) {
        try {
            // The flag is inverted: passing false makes writeResponseLogger suppress the full
            // response log.
            EBContext.getContext().setRemoveWriteResponseLog(!isSaveResponseLog);
            // This flag is set before the factory and connection are created, so failures there
            // get the "create connection error." prefix.
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            Preconditions.checkNotNull(requestStr, "requestStr is empty.");
            //new ConnectionFactory
            ConnectionFactory cf = getConnectionFactory();
            IConnection iConnection = getConnection(cf);
            //openConnection
            openConnection(iConnection);
            //setProcessFlag
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // try-with-resources closes the input stream, then the output stream, directly rather
            // than through the quiet-close methods.
            try (OutputStream os = getOutputStream(iConnection)) {
                send(os, requestStr);
                try (InputStream is = getInputStream(iConnection)) {
                    String response = recv(is);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return response;
                }

            } catch (Throwable throwable) {
                // 支付类交易发送后的异常不直接抛出，记录在上下文中
                if (isPayService) {
                    // Covers errors from getOutputStream, send, getInputStream, recv and stream
                    // closing; callers of a payment service must check the context for this
                    // throwable when null is returned.
                    EBContext.getContext().setThrowableAfterSend(throwable);
                    return null;
                }
                throw throwable;
            }
        } catch (Throwable e) {
            // Errors raised before the streams, such as connection setup, come here even for
            // payment services and are thrown as pay-fail exceptions.
            throw handleException(e, isPayService);
        }
    }

    public EBBaseException handleException(Throwable e, boolean isPayService) {
        EBContext.getContext().setExceptionMsg(e);
        String exceptionMsg = e.getMessage();
        // The prefix has no separator: a message "timeout" becomes "create connection
        // error.timeout".
        if (EBContext.getContext().getProcessFlag() == PROCESS_CONNECTION) {
            exceptionMsg = "create connection error." + e.getMessage();
        }
        return isPayService ? EBExceiptionUtil.payFailException(exceptionMsg, e) :
                EBExceiptionUtil.serviceException(exceptionMsg, e);
    }


}
