/*
 * Creates the connections of a bank exchange from the context's bank parameters: the host is "ip",
 * each connection has its own port parameter, "timeout" is in milliseconds (60000 when unset) and
 * "https" = "true" makes the HTTP connections HTTPS. With a proxy type in the context the exchange
 * connection is a bare SSLConnection; every other connection comes wrapped in LoggerConnection.
 */
package kd.ebg.egf.common.framework.communication;

import java.util.HashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ConnectionFactory {

    private static final int DEFAULT_TIMEOUT = 60000;

    /**
     * Returns a new factory on each call; it keeps no state. Every setting is read from the
     * current thread's context when a connection is created, not when the factory is made.
     */
    public static ConnectionFactory getInstanceAutoInit() {
        return new ConnectionFactory();
    }

    public IConnection createExchangeConnection() {
        // The proxy check comes first, so when a proxy type is set the "https" parameter is
        // ignored and the exchange goes over an SSLConnection with no LoggerConnection around it.
        if (EBContext.getContext().getProxyType() != null) {
            return new SSLConnection(RequestContextUtils.getBankParameterValue("ip"),
                    Integer.parseInt(RequestContextUtils.getBankParameterValue("exchangePort")), getTimeout());
        }
        return createHttpConnection("exchangePort");
    }

    public IConnection createSignConnection() {
        return createHttpConnection("signPort");
    }

    public IConnection createFrontProxyConnection() {
        return createHttpConnection("frontProxy_port");
    }

    public IConnection createFrontProxyExtConnection() {
        return createHttpConnection("frontProxyExt_port");
    }

    public IConnection createFileConnection() {
        return createHttpConnection("filePort");
    }

    public IConnection createValidateConnection() {
        return createHttpConnection("validatePort");
    }

    public IConnection createAppointConnection(String protocol, String ip, String port, String timeOut) {
        // Takes its settings from the arguments, not the context. An empty timeout means 60000 ms,
        // and a non-numeric port or timeout throws NumberFormatException.
        int timeout = StringUtils.isEmpty(timeOut) ? DEFAULT_TIMEOUT : Integer.parseInt(timeOut);
        // Protocol matching ignores case, so "http" and "Tcp" both work; anything else, null
        // included, ends in a service exception that names the protocol.
        if ("HTTP".equalsIgnoreCase(protocol)) {
            return new LoggerConnection(new HttpConnection(ip, Integer.parseInt(port), "", new HashMap<>(), timeout));
        }
        if ("TCP".equalsIgnoreCase(protocol)) {
            return new LoggerConnection(new TcpConnection(ip, Integer.parseInt(port), timeout));
        }
        throw EBExceiptionUtil.serviceException(String.format(
                ResManager.loadKDString("不支持的通讯协议：%s", "ConnectionFactory_0", "ebg-egf-common"), protocol));
    }

    /**
     * Example: ip=localhost, frontProxy_port=9000, timeout=10000 and https unset give
     * LoggerConnection(HttpConnection(localhost, 9000, "", {}, 10000)). Any "https" value other
     * than "true" in some case yields plain HTTP.
     */
    private IConnection createHttpConnection(String portParameter) {
        String ip = RequestContextUtils.getBankParameterValue("ip");
        int port = Integer.parseInt(RequestContextUtils.getBankParameterValue(portParameter));
        IConnection connection = "true".equalsIgnoreCase(RequestContextUtils.getBankParameterValue("https"))
                ? new HttpsConnection(ip, port, "", new HashMap<>(), getTimeout())
                : new HttpConnection(ip, port, "", new HashMap<>(), getTimeout());
        return new LoggerConnection(connection);
    }

    private int getTimeout() {
        // The timeout is read on each connection, so a change in the context takes effect on the
        // next one.
        String timeout = RequestContextUtils.getBankParameterValue("timeout");
        return StringUtils.isEmpty(timeout) ? DEFAULT_TIMEOUT : Integer.parseInt(timeout);
    }
}
