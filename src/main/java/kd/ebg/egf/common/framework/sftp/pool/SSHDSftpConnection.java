/*
 * Bundles the three Apache SSHD objects that make up one pooled SFTP connection so they are
 * checked and closed together.
 */
package kd.ebg.egf.common.framework.sftp.pool;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.sftp.client.SftpClient;

/**
 * Description: SSHD SFTP 连接包装类（用于连接池管理）
 * Apache SSHD 库的连接同时包含 SshClient、ClientSession 和 SftpClient
 */
public class SSHDSftpConnection {
    private final SshClient sshClient;
    private final ClientSession session;
    private final SftpClient sftpClient;

    public SSHDSftpConnection(SshClient sshClient, ClientSession session, SftpClient sftpClient) {
        this.sshClient = sshClient;
        this.session = session;
        this.sftpClient = sftpClient;
    }

    public SshClient getSshClient() { return sshClient; }
    public ClientSession getSession() { return session; }
    public SftpClient getSftpClient() { return sftpClient; }

    /**
     * Purely a local check of the open flags; no request is sent to the server.
     */
    public boolean isValid() {
        return session != null && session.isOpen() && sftpClient != null && sftpClient.isOpen();
    }

    /**
     * Closes innermost first: SFTP client, then session, then stops the client; each step has its
     * own catch so one failure does not skip the rest.
     */
    public void close() {
        try { if (sftpClient != null) sftpClient.close(); } catch (Exception ignored) {}
        try { if (session != null) session.close(); } catch (Exception ignored) {}
        try { if (sshClient != null) sshClient.stop(); } catch (Exception ignored) {}
    }
}
