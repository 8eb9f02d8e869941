/*
 * Identifies a pooled SFTP connection by host, port, user name, password, certificate file name
 * and certificate password. Keys built from the same settings therefore find the same entry in a
 * hash-based map. buildFromContext reads those settings from the current EBContext bank
 * parameters. It then attaches the request's bank login ID and the context's custom ID, which
 * travel with the key for callers but take no part in equality.
 */
package kd.ebg.egf.common.framework.sftp.pool;

import java.util.Objects;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.conf.IParameter;

/**
 * SFTP连接池键，用于唯一标识一个SFTP连接
 * 基于服务器配置和认证信息构建
 */
public class SftpPoolKey {
    
    private final String host;
    private final int port;
    private final String username;
    private final String password;
    private final String certFileName;
    private final String certPassword;
    /**
     * Not final and left out of equals and hashCode, so two keys that differ only in the login or
     * custom ID are the same pool key.
     */
    private String bankLoginID;
    private String customID;
    
    /**
     * Leaves bankLoginID and customID null; only buildFromContext fills them.
     */
    public SftpPoolKey(String host, int port, String username, String password, 
                      String certFileName, String certPassword) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.certFileName = certFileName;
        this.certPassword = certPassword;
    }
    
    /**
     * 从当前EBContext上下文构建连接池键
     */
    public static SftpPoolKey buildFromContext() {
        EBContext context = EBContext.getContext();
        IParameter parameter = context.getParameter();
        
        String host = parameter.getBankParameter("ip");
        String portStr = parameter.getBankParameter("exchangePort");
        String certFileName = parameter.getBankParameter("ftp_cert_path");
        String username = parameter.getBankParameter("ftp_user_name");
        String password = parameter.getBankParameter("ftp_password");
        String certPassword = parameter.getBankParameter("ftp_cert_password");
        
        // Throws NumberFormatException when exchangePort is missing or not a decimal integer, so
        // no key is ever built without a valid port.
        int port = Integer.parseInt(portStr);
        
        SftpPoolKey key = new SftpPoolKey(host, port, username, password, certFileName, certPassword);
        // Assigned after construction because the constructor takes no parameters for these two
        // context values.
        key.bankLoginID = RequestContextUtils.getRequestContext().getBankLoginID();
        key.customID = context.getCustomID();
        return key;
    }
    
    // Getters
    public String getHost() { return host; }
    public int getPort() { return port; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public String getCertFileName() { return certFileName; }
    public String getCertPassword() { return certPassword; }
    public String getBankLoginID() { return bankLoginID; }
    public String getCustomID() { return customID; }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        
        SftpPoolKey that = (SftpPoolKey) o;
        // Compares the six connection settings, with Objects.equals so that any of the string
        // settings may be null on both sides.
        return port == that.port &&
               Objects.equals(host, that.host) &&
               Objects.equals(username, that.username) &&
               Objects.equals(password, that.password) &&
               Objects.equals(certFileName, that.certFileName) &&
               Objects.equals(certPassword, that.certPassword);
    }
    
    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, which keeps the equals/hashCode contract for
        // map lookups.
        return Objects.hash(host, port, username, password, certFileName, certPassword);
    }
    
    @Override
    public String toString() {
        // Omits both passwords and the certificate file name, so neither password ever appears in
        // this text.
        return "SftpPoolKey{" + host + ":" + port + ", user=" + username + "}";
    }
}
