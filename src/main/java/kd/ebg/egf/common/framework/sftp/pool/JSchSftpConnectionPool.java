/*
 * Keeps a process-wide keyed pool of JSch SFTP channels, one sub-pool per SftpPoolKey, built
 * lazily on first borrow from the creator registered through init. Callers must call init before
 * borrowing, then hand every channel back through returnSftp or invalidateSftp. A side map
 * remembers which key each lent channel came from, so those methods need only the channel.
 * JSchSftpPooledObjectFactory does the actual create, check and destroy work and clears map
 * entries when a channel is destroyed.
 */
package kd.ebg.egf.common.framework.sftp.pool;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.time.Duration;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;

import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;

/**
 * Description: JSch SFTP 连接池服务类
 * 线程安全
 */
public class JSchSftpConnectionPool {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(JSchSftpConnectionPool.class);

    /**
     * Both fields are volatile so the double-checked locking in init and getPool publishes a fully
     * built value to other threads.
     */
    private static volatile GenericKeyedObjectPool<SftpPoolKey, ChannelSftp> pool;
    private static volatile ISftpConnectionCreator creator;

    // 用于存储 ChannelSftp 与 Key 的映射关系
    private static final ConcurrentHashMap<ChannelSftp, SftpPoolKey> connectionKeyMap = new ConcurrentHashMap<>();

    private JSchSftpConnectionPool() {
    }

    /**
     * 注册连接创建器
     */
    public static void init(ISftpConnectionCreator connectionCreator) {
        // Only the first registered creator is kept; later calls are ignored even with a different
        // creator, and an already built pool keeps the factory it was made with.
        if (creator == null) {
            synchronized (JSchSftpConnectionPool.class) {
                if (creator == null) {
                    creator = connectionCreator;
                    logger.info("JSch SFTP连接池已注册连接创建器");
                }
            }
        }
    }

    /**
     * 获取连接池实例（懒加载）
     */
    private static GenericKeyedObjectPool<SftpPoolKey, ChannelSftp> getPool() {
        if (pool == null) {
            synchronized (JSchSftpConnectionPool.class) {
                if (pool == null) {
                    if (creator == null) {
                        throw new IllegalStateException(ResManager.loadKDString("JSch SFTP连接池未初始化，请先调用init()注册ISftpConnectionCreator", "JSchSftpConnectionPool_1", "ebg-egf-common"));
                    }

                    // With these limits a sixth concurrent borrow for one key, or a fifty-first
                    // across all keys, waits up to 30 seconds for a return before the borrow
                    // throws; idle channels are checked every 5 minutes and dropped after 10 idle
                    // minutes, and with a minimum idle of 0 none are recreated in their place.
                    GenericKeyedObjectPoolConfig<ChannelSftp> config = new GenericKeyedObjectPoolConfig<ChannelSftp>();
                    // 每个 key 最大连接数
                    config.setMaxTotalPerKey(5);
                    // 每个 key 最大空闲连接数
                    config.setMaxIdlePerKey(2);
                    // 每个 key 最小空闲连接数
                    config.setMinIdlePerKey(0);
                    // 总的最大连接数
                    config.setMaxTotal(50);
                    // 获取连接的最大等待时间
                    config.setMaxWait(Duration.ofSeconds(30));
                    // 是否在借出时验证连接
                    config.setTestOnBorrow(true);
                    // 是否在空闲时验证连接
                    config.setTestWhileIdle(true);
                    // 定期驱逐检查间隔
                    config.setTimeBetweenEvictionRuns(Duration.ofMinutes(5));
                    // 空闲连接最小存活时间
                    config.setMinEvictableIdleTimeMillis(Duration.ofMinutes(10).toMillis());
                    // 连接池耗尽时阻塞
                    config.setBlockWhenExhausted(true);

                    pool = new GenericKeyedObjectPool<SftpPoolKey, ChannelSftp>(
                            new JSchSftpPooledObjectFactory(creator), config);

                    logger.info("JSch SFTP连接池初始化完成");
                }
            }
        }
        return pool;
    }

    /**
     * 从连接池获取 SFTP 连接
     */
    public static ChannelSftp borrowSftp(SftpPoolKey key) throws Exception {
        // The key is recorded only after the pool hands out a channel that passed the borrow-time
        // check, so a failed borrow leaves no map entry.
        ChannelSftp sftp = getPool().borrowObject(key);
        connectionKeyMap.put(sftp, key);
        return sftp;
    }

    /**
     * 归还 SFTP 连接到连接池
     */
    public static void returnSftp(ChannelSftp sftp) {
        if (sftp == null) {
            return;
        }
        // Removing the entry first means a second return of the same channel finds no key and is
        // disconnected instead of being put back into the pool twice.
        SftpPoolKey key = connectionKeyMap.remove(sftp);
        if (key == null) {
            logger.info("归还的连接不在池中，直接断开");
            disconnectQuietly(sftp);
            return;
        }
        try {
            if (sftp.isConnected() && !sftp.isClosed()) {
                getPool().returnObject(key, sftp);
            } else {
                getPool().invalidateObject(key, sftp);
            }
        } catch (Exception e) {
            logger.error("归还SFTP连接到池异常", e);
            disconnectQuietly(sftp);
        }
    }

    /**
     * 销毁无效的连接
     */
    public static void invalidateSftp(ChannelSftp sftp) {
        if (sftp == null) {
            return;
        }
        SftpPoolKey key = connectionKeyMap.remove(sftp);
        if (key == null) {
            disconnectQuietly(sftp);
            return;
        }
        try {
            getPool().invalidateObject(key, sftp);
        } catch (Exception e) {
            logger.error("废弃SFTP连接异常", e);
            disconnectQuietly(sftp);
        }
    }

    /**
     * 由 PooledObjectFactory 调用，销毁连接时从映射中移除
     */
    static void removeFromKeyMap(ChannelSftp sftp) {
        if (sftp != null) {
            connectionKeyMap.remove(sftp);
        }
    }

    /**
     * The session is read before the channel is disconnected so the underlying SSH session can be
     * closed as well; disconnecting only the channel would leave that session open.
     */
    private static void disconnectQuietly(ChannelSftp sftp) {
        try {
            if (sftp != null) {
                Session session = sftp.getSession();
                sftp.disconnect();
                if (session != null) {
                    session.disconnect();
                }
            }
        } catch (Exception e) {
            logger.error("断开SFTP连接异常", e);
        }
    }

    /**
     * 关闭连接池
     */
    public static void shutdown() {
        if (pool != null) {
            try {
                pool.close();
                connectionKeyMap.clear();
                logger.info("JSch SFTP连接池已关闭");
            } catch (Exception e) {
                logger.error("关闭JSch SFTP连接池异常", e);
            }
        }
    }
}
