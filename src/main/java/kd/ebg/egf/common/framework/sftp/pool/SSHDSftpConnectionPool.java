/*
 * Mirrors the JSch pool for Apache SSHD connections: a lazily built, process-wide keyed pool of
 * SSHDSftpConnection objects, one sub-pool per SftpPoolKey, created through the creator given to
 * init. Callers must call init first, then borrow and later pass each connection to
 * returnConnection or invalidateConnection. The side map from connection to key lets those methods
 * find the sub-pool without the caller passing the key, and SSHDSftpPooledObjectFactory removes
 * entries as connections are destroyed.
 */
package kd.ebg.egf.common.framework.sftp.pool;

import java.time.Duration;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;

import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;

/**
 * Description: SSHD SFTP 连接池服务类
 * 线程安全
 */
public class SSHDSftpConnectionPool {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SSHDSftpConnectionPool.class);

    /**
     * Volatile so the double-checked locking below publishes fully built values across threads.
     */
    private static volatile GenericKeyedObjectPool<SftpPoolKey, SSHDSftpConnection> pool;
    private static volatile ISftpConnectionCreator creator;

    // 用于存储 SSHDSftpConnection 与 Key 的映射关系
    private static final ConcurrentHashMap<SSHDSftpConnection, SftpPoolKey> connectionKeyMap =
            new ConcurrentHashMap<SSHDSftpConnection, SftpPoolKey>();

    private SSHDSftpConnectionPool() {
    }

    /**
     * 注册连接创建器
     */
    public static void init(ISftpConnectionCreator connectionCreator) {
        // First creator wins; later calls leave the existing creator and any built pool unchanged.
        if (creator == null) {
            synchronized (SSHDSftpConnectionPool.class) {
                if (creator == null) {
                    creator = connectionCreator;
                    logger.info(ResManager.loadKDString("SSHD SFTP连接池已注册连接创建器", "SSHDSftpConnectionPool_0", "ebg-egf-common"));
                }
            }
        }
    }

    /**
     * 获取连接池实例（懒加载）
     */
    private static GenericKeyedObjectPool<SftpPoolKey, SSHDSftpConnection> getPool() {
        if (pool == null) {
            synchronized (SSHDSftpConnectionPool.class) {
                if (pool == null) {
                    if (creator == null) {
                        throw new IllegalStateException(ResManager.loadKDString("SSHD SFTP连接池未初始化，请先调用init()注册ISftpConnectionCreator", "SSHDSftpConnectionPool_1", "ebg-egf-common"));
                    }

                    // Same limits as the JSch pool: at most 5 connections per key and 50 overall,
                    // borrows wait up to 30 seconds when a key is full, idle connections are
                    // checked every 5 minutes and evicted after 10 idle minutes, and at most 2
                    // idle per key are kept on return.
                    GenericKeyedObjectPoolConfig<SSHDSftpConnection> config = new GenericKeyedObjectPoolConfig<SSHDSftpConnection>();
                    config.setMaxTotalPerKey(5);
                    config.setMaxIdlePerKey(2);
                    config.setMinIdlePerKey(0);
                    config.setMaxTotal(50);
                    config.setMaxWait(Duration.ofSeconds(30));
                    config.setTestOnBorrow(true);
                    config.setTestWhileIdle(true);
                    config.setTimeBetweenEvictionRuns(Duration.ofMinutes(5));
                    config.setMinEvictableIdleTimeMillis(Duration.ofMinutes(10).toMillis());
                    config.setBlockWhenExhausted(true);

                    pool = new GenericKeyedObjectPool<SftpPoolKey, SSHDSftpConnection>(
                            new SSHDSftpPooledObjectFactory(creator), config);

                    logger.info(ResManager.loadKDString("SSHD SFTP连接池初始化完成", "SSHDSftpConnectionPool_2", "ebg-egf-common"));
                }
            }
        }
        return pool;
    }

    /**
     * 从连接池获取 SSHD SFTP 连接
     */
    public static SSHDSftpConnection borrowConnection(SftpPoolKey key) throws Exception {
        SSHDSftpConnection conn = getPool().borrowObject(key);
        // SSHDSftpConnection does not override equals or hashCode, so the map holds one entry per
        // connection instance and two connections never collide.
        connectionKeyMap.put(conn, key);
        return conn;
    }

    /**
     * 归还 SSHD SFTP 连接到连接池
     */
    public static void returnConnection(SSHDSftpConnection conn) {
        if (conn == null) {
            return;
        }
        // Taking the key out before returning makes a repeated return of the same connection fall
        // into the not-in-pool branch and just close it.
        SftpPoolKey key = connectionKeyMap.remove(conn);
        if (key == null) {
            logger.info(ResManager.loadKDString("归还的SSHD连接不在池中，直接关闭", "SSHDSftpConnectionPool_3", "ebg-egf-common"));
            conn.close();
            return;
        }
        try {
            // Connections whose session or SFTP client closed while lent are invalidated, which
            // destroys them through the factory instead of keeping them idle.
            if (conn.isValid()) {
                getPool().returnObject(key, conn);
            } else {
                getPool().invalidateObject(key, conn);
            }
        } catch (Exception e) {
            logger.error(ResManager.loadKDString("归还SSHD SFTP连接到池异常", "SSHDSftpConnectionPool_4", "ebg-egf-common"), e);
            conn.close();
        }
    }

    /**
     * 销毁无效的 SSHD SFTP 连接
     */
    public static void invalidateConnection(SSHDSftpConnection conn) {
        if (conn == null) {
            return;
        }
        SftpPoolKey key = connectionKeyMap.remove(conn);
        if (key == null) {
            conn.close();
            return;
        }
        try {
            getPool().invalidateObject(key, conn);
        } catch (Exception e) {
            logger.error(ResManager.loadKDString("废弃SSHD SFTP连接异常", "SSHDSftpConnectionPool_5", "ebg-egf-common"), e);
            conn.close();
        }
    }

    /**
     * 由 PooledObjectFactory 调用，销毁连接时从映射中移除
     */
    static void removeFromKeyMap(SSHDSftpConnection conn) {
        if (conn != null) {
            connectionKeyMap.remove(conn);
        }
    }

    /**
     * 关闭连接池
     */
    public static void shutdown() {
        // Closing the pool destroys its idle connections through the factory; the map is cleared
        // afterwards, so a connection still lent out at shutdown finds no key when returned and is
        // simply closed.
        if (pool != null) {
            try {
                pool.close();
                connectionKeyMap.clear();
                logger.info(ResManager.loadKDString("SSHD SFTP连接池已关闭", "SSHDSftpConnectionPool_6", "ebg-egf-common"));
            } catch (Exception e) {
                logger.error(ResManager.loadKDString("关闭SSHD SFTP连接池异常", "SSHDSftpConnectionPool_7", "ebg-egf-common"), e);
            }
        }
    }
}
