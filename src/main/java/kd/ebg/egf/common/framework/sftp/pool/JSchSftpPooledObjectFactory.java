/*
 * Supplies the pool's lifecycle callbacks for JSch channels: it opens channels through the shared
 * ISftpConnectionCreator with a bounded retry, wraps them for the pool, checks liveness before
 * lending and during idle scans, and tears down both channel and session on destroy. Destruction
 * also clears the channel from JSchSftpConnectionPool's key map, keeping the two structures in
 * step.
 */
package kd.ebg.egf.common.framework.sftp.pool;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;

import org.apache.commons.pool2.BaseKeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * Description: JSch SFTP 连接池对象工厂
 * 负责创建、验证、销毁 JSch SFTP 连接
 */
public class JSchSftpPooledObjectFactory extends BaseKeyedPooledObjectFactory<SftpPoolKey, ChannelSftp> {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(JSchSftpPooledObjectFactory.class);

    private static final int MAX_RETRY = 3;
    private static final int RETRY_INTERVAL_MS = 5000;

    private final ISftpConnectionCreator creator;

    public JSchSftpPooledObjectFactory(ISftpConnectionCreator creator) {
        this.creator = creator;
    }

    @Override
    public ChannelSftp create(SftpPoolKey key) throws Exception {
        // Allows a first attempt plus MAX_RETRY retries: failures raise count to 1, 2 and 3, each
        // followed by a 5 second sleep, and the fourth failure makes count 4, which exceeds
        // MAX_RETRY and rethrows, so an unreachable host holds the borrowing thread for at least
        // 15 seconds.
        int count = 0;
        while (count <= MAX_RETRY) {
            try {
                ChannelSftp sftp = creator.createJSchChannel(key);
                logger.info(ResManager.loadKDString("SFTP连接池创建新连接成功: ", "JSchSftpPooledObjectFactory_0", "ebg-egf-common") + key);
                return sftp;
            } catch (Exception e) {
                count++;
                if (count <= MAX_RETRY) {
                    logger.error(String.format(ResManager.loadKDString("SFTP连接池创建连接出错，准备第%1$s次重试", "JSchSftpPooledObjectFactory_1", "ebg-egf-common"), count), e);
                    try {
                        Thread.sleep(RETRY_INTERVAL_MS);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                } else {
                    logger.error(ResManager.loadKDString("SFTP连接池创建连接已超出最大重试次数: ", "JSchSftpPooledObjectFactory_3", "ebg-egf-common") + key);
                    throw e;
                }
            }
        }
        throw new IllegalStateException(ResManager.loadKDString("SFTP连接创建失败，已超出最大重试次数", "JSchSftpPooledObjectFactory_4", "ebg-egf-common"));
    }

    @Override
    public PooledObject<ChannelSftp> wrap(ChannelSftp sftp) {
        return new DefaultPooledObject<ChannelSftp>(sftp);
    }

    @Override
    public boolean validateObject(SftpPoolKey key, PooledObject<ChannelSftp> pooledObject) {
        ChannelSftp sftp = pooledObject.getObject();
        try {
            if (sftp == null || !sftp.isConnected() || sftp.isClosed()) {
                return false;
            }
            // pwd() forces a round trip to the server, so a channel whose link dropped without its
            // state flags changing fails here and is discarded by the pool.
            sftp.pwd();
            return true;
        } catch (Exception e) {
            logger.info(ResManager.loadKDString("SFTP连接池验证连接失效: ", "JSchSftpPooledObjectFactory_5", "ebg-egf-common") + key);
            return false;
        }
    }

    @Override
    public void destroyObject(SftpPoolKey key, PooledObject<ChannelSftp> pooledObject) {
        ChannelSftp sftp = pooledObject.getObject();
        // Runs on every destroy path, including eviction and failed validation, so the key map
        // does not keep an entry for a destroyed channel.
        JSchSftpConnectionPool.removeFromKeyMap(sftp);
        try {
            if (sftp != null) {
                Session session = sftp.getSession();
                sftp.disconnect();
                if (session != null) {
                    session.disconnect();
                }
            }
        } catch (Exception e) {
            logger.error("SFTP连接池销毁连接异常", e);
        }
        logger.info("SFTP连接池销毁连接: " + key);
    }
}
