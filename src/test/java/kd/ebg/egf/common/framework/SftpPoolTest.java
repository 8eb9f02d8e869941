/*
 * Runs an Apache SSHD SFTP server on a free local port, serving a temporary directory with one
 * password account, and tests the JSch and SSHD connection pools against it. The pool key is built
 * once from EBContext parameters in startServer. Each pool must be given CREATOR through init
 * before borrowing, hands the same connection back after a return, opens a new one after
 * invalidation, and refuses to lend after shutdown. Files written through a connection are read
 * back from the directory to show they reached the server.
 */
package kd.ebg.egf.common.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.sftp.pool.ISftpConnectionCreator;
import kd.ebg.egf.common.framework.sftp.pool.JSchSftpConnectionPool;
import kd.ebg.egf.common.framework.sftp.pool.SSHDSftpConnection;
import kd.ebg.egf.common.framework.sftp.pool.SSHDSftpConnectionPool;
import kd.ebg.egf.common.framework.sftp.pool.SftpPoolKey;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Plays the library's caller: an SFTP server on this machine, and a connection creator for the pools.
 */
class SftpPoolTest {

    private static SshServer server;
    private static Path root;
    /**
     * Built once before the tests, so the EBContext changes made in keyFromTheContext do not reach
     * the pool tests, whatever order they run in.
     */
    private static SftpPoolKey key;

    /**
     * Opens a new connection on each call from the key's host, port, user and password. The tests
     * show a pool reuses a returned connection rather than calling this again.
     */
    private static final ISftpConnectionCreator CREATOR = new ISftpConnectionCreator() {
        @Override
        public ChannelSftp createJSchChannel(SftpPoolKey key) throws Exception {
            Session session = new JSch().getSession(key.getUsername(), key.getHost(), key.getPort());
            session.setPassword(key.getPassword());
            // Host key checking is off because the server generates its key anew on each run.
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect(5000);
            ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(5000);
            return channel;
        }

        @Override
        public SSHDSftpConnection createSSHDConnection(SftpPoolKey key) throws Exception {
            // Each SSHD connection starts its own client, which SSHDSftpConnection keeps together
            // with the session and the SFTP client.
            SshClient client = SshClient.setUpDefaultClient();
            client.start();
            ClientSession session = client.connect(key.getUsername(), key.getHost(), key.getPort())
                    .verify(Duration.ofSeconds(5)).getSession();
            session.addPasswordIdentity(key.getPassword());
            session.auth().verify(Duration.ofSeconds(5));
            return new SSHDSftpConnection(client, session, SftpClientFactory.instance().createSftpClient(session));
        }
    };

    @BeforeAll
    static void startServer() throws Exception {
        root = Files.createTempDirectory("sftp");
        server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        // Port 0 lets the system pick a free port. getPort after start returns that port for the
        // key.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "bank".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // SFTP paths resolve inside root, so the tests read uploaded files straight from the
        // temporary directory.
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();

        // buildFromContext reads host, port, user and password through these parameter names. The
        // port is kept as text, like every parameter.
        Map<String, String> parameters = new HashMap<>(Map.of("ip", "localhost", "exchangePort", String.valueOf(server.getPort()),
                "ftp_user_name", "bank", "ftp_password", "secret"));
        EBContext.getContext().setParameter(parameters::get);
        EBContext.getContext().setBankLoginID("L1");
        EBContext.getContext().setCustomID("C1");
        key = SftpPoolKey.buildFromContext();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    void keyFromTheContext() {
        assertEquals("localhost", key.getHost());
        assertEquals(server.getPort(), key.getPort());
        assertEquals("bank", key.getUsername());
        assertEquals("L1", key.getBankLoginID());
        assertEquals("C1", key.getCustomID());
        EBContext.getContext().setBankLoginID("L2");
        // After the login id is switched to L2, the rebuilt key still equals the first one, hash
        // included, so equality ignores the bank login id. A key that differs in the fourth
        // constructor argument is not equal.
        assertEquals(key, SftpPoolKey.buildFromContext());
        assertEquals(key.hashCode(), SftpPoolKey.buildFromContext().hashCode());
        assertNotEquals(key, new SftpPoolKey("localhost", key.getPort(), "bank", "other", null, null));

        // A missing exchangePort reaches integer parsing, hence the NumberFormatException. The
        // finally block leaves only ip, which the pool tests never read because they use the
        // stored key.
        EBContext.getContext().setParameter(name -> "exchangePort".equals(name) ? null : "x");
        try {
            assertThrows(NumberFormatException.class, SftpPoolKey::buildFromContext);
        } finally {
            EBContext.getContext().setParameter(Map.of("ip", "localhost")::get);
        }
    }

    @Test
    void jschPool() throws Exception {
        IllegalStateException notReady = assertThrows(IllegalStateException.class, () -> JSchSftpConnectionPool.borrowSftp(key));
        // Borrowing before init fails with a message that names init().
        assertTrue(notReady.getMessage().contains("init()"));
        JSchSftpConnectionPool.init(CREATOR);

        ChannelSftp sftp = JSchSftpConnectionPool.borrowSftp(key);
        sftp.put(new ByteArrayInputStream("jsch".getBytes(StandardCharsets.UTF_8)), "jsch.txt");
        assertEquals("jsch", Files.readString(root.resolve("jsch.txt")));
        // The returned channel stays connected in the pool, so the next borrow with the same key
        // gets the same instance.
        JSchSftpConnectionPool.returnSftp(sftp);

        ChannelSftp again = JSchSftpConnectionPool.borrowSftp(key);
        assertSame(sftp, again);
        // Invalidation closes or disconnects the channel and drops it, so the next borrow opens a
        // new one. That new channel still sees the file on the server.
        JSchSftpConnectionPool.invalidateSftp(again);
        assertTrue(again.isClosed() || !again.isConnected());
        ChannelSftp fresh = JSchSftpConnectionPool.borrowSftp(key);
        assertNotSame(again, fresh);
        assertEquals(1, fresh.ls("jsch.txt").size());
        JSchSftpConnectionPool.returnSftp(fresh);

        // After shutdown the pool needs init again.
        JSchSftpConnectionPool.shutdown();
        assertThrows(IllegalStateException.class, () -> JSchSftpConnectionPool.borrowSftp(key));
    }

    @Test
    void sshdPool() throws Exception {
        assertThrows(IllegalStateException.class, () -> SSHDSftpConnectionPool.borrowConnection(key));
        SSHDSftpConnectionPool.init(CREATOR);

        SSHDSftpConnection connection = SSHDSftpConnectionPool.borrowConnection(key);
        // Closing the handle through try-with-resources ends the write before the file is read
        // from disk.
        try (SftpClient.CloseableHandle handle = connection.getSftpClient().open("sshd.txt",
                SftpClient.OpenMode.Write, SftpClient.OpenMode.Create)) {
            byte[] data = "sshd".getBytes(StandardCharsets.UTF_8);
            connection.getSftpClient().write(handle, 0, data, 0, data.length);
        }
        assertEquals("sshd", Files.readString(root.resolve("sshd.txt")));
        SSHDSftpConnectionPool.returnConnection(connection);

        SSHDSftpConnection again = SSHDSftpConnectionPool.borrowConnection(key);
        assertSame(connection, again);
        SSHDSftpConnectionPool.invalidateConnection(again);
        assertFalse(again.isValid());
        SSHDSftpConnection fresh = SSHDSftpConnectionPool.borrowConnection(key);
        assertNotSame(again, fresh);
        // Four bytes, the length of "sshd" in UTF-8.
        assertEquals(4, fresh.getSftpClient().stat("sshd.txt").getSize());
        SSHDSftpConnectionPool.returnConnection(fresh);

        SSHDSftpConnectionPool.shutdown();
        assertThrows(IllegalStateException.class, () -> SSHDSftpConnectionPool.borrowConnection(key));
    }
}
