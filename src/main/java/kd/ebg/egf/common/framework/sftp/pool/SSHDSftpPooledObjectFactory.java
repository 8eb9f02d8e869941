/*
 * Provides the pool's lifecycle callbacks for SSHD connections: creation through
 * ISftpConnectionCreator with the same bounded retry as the JSch factory, wrapping for the pool,
 * validation by SSHDSftpConnection.isValid, and destruction that closes all three underlying
 * objects. Destroy also removes the connection from SSHDSftpConnectionPool's key map.
 */
package kd.ebg.egf.common.framework.sftp.pool;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;

import org.apache.commons.pool2.BaseKeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * Description: SSHD SFTP 连接池对象工厂
 * 负责创建、验证、销毁 Apache SSHD SFTP 连接
 */
public class SSHDSftpPooledObjectFactory extends BaseKeyedPooledObjectFactory<SftpPoolKey, SSHDSftpConnection> {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SSHDSftpPooledObjectFactory.class);

    private static final int MAX_RETRY = 3;
    private static final int RETRY_INTERVAL_MS = 5000;

    private final ISftpConnectionCreator creator;

    public SSHDSftpPooledObjectFactory(ISftpConnectionCreator creator) {
        this.creator = creator;
    }

    @Override
    public SSHDSftpConnection create(SftpPoolKey key) throws Exception {
        // Up to four attempts in total: after failures count becomes 1, 2 and 3 with a 5 second
        // pause each, and the fourth failure pushes count to 4, past MAX_RETRY, so that error is
        // rethrown to the borrower.
        int count = 0;
        while (count <= MAX_RETRY) {
            try {
                SSHDSftpConnection conn = creator.createSSHDConnection(key);
                logger.info(String.format(ResManager.loadKDString("SSHD SFTP连接池创建新连接成功: %s", "SSHDSftpPooledObjectFactory_0", "ebg-egf-common"), key));
                return conn;
            } catch (Exception e) {
                count++;
                if (count <= MAX_RETRY) {
                    logger.error(String.format(ResManager.loadKDString("SSHD SFTP连接池创建连接出错，准备第%s次重试", "SSHDSftpPooledObjectFactory_1", "ebg-egf-common"), count), e);
                    try {
                        Thread.sleep(RETRY_INTERVAL_MS);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                } else {
                    logger.error(String.format(ResManager.loadKDString("SSHD SFTP连接池创建连接已超出最大重试次数: %s", "SSHDSftpPooledObjectFactory_2", "ebg-egf-common"), key));
                    throw e;
                }
            }
        }
        throw new IllegalStateException(ResManager.loadKDString("SSHD SFTP连接创建失败，已超出最大重试次数", "SSHDSftpPooledObjectFactory_3", "ebg-egf-common"));
    }

    @Override
    public PooledObject<SSHDSftpConnection> wrap(SSHDSftpConnection conn) {
        return new DefaultPooledObject<SSHDSftpConnection>(conn);
    }

    @Override
    public boolean validateObject(SftpPoolKey key, PooledObject<SSHDSftpConnection> pooledObject) {
        SSHDSftpConnection conn = pooledObject.getObject();
        // Validation relies only on the local open flags of the session and SFTP client and sends
        // nothing to the server, unlike the pwd() call in the JSch factory.
        if (conn == null || !conn.isValid()) {
            logger.info(String.format(ResManager.loadKDString("SSHD SFTP连接池验证连接失效: %s", "SSHDSftpPooledObjectFactory_4", "ebg-egf-common"), key));
            return false;
        }
        return true;
    }

    @Override
    public void destroyObject(SftpPoolKey key, PooledObject<SSHDSftpConnection> pooledObject) {
        SSHDSftpConnection conn = pooledObject.getObject();
        // The map entry is removed before closing so it goes even if closing fails; close itself
        // catches its own errors.
        SSHDSftpConnectionPool.removeFromKeyMap(conn);
        if (conn != null) {
            conn.close();
        }
        logger.info(String.format(ResManager.loadKDString("SSHD SFTP连接池销毁连接: %s", "SSHDSftpPooledObjectFactory_5", "ebg-egf-common"), key));
    }
}
