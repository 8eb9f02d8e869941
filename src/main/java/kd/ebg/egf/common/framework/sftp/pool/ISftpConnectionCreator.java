package kd.ebg.egf.common.framework.sftp.pool;

import com.jcraft.jsch.ChannelSftp;

/**
 * Description: SFTP 连接创建器接口
 * 支持 JSch 和 Apache SSHD 两种连接创建方式
 */
public interface ISftpConnectionCreator {

    /**
     * 创建 JSch SFTP 连接
     */
    ChannelSftp createJSchChannel(SftpPoolKey key) throws Exception;

    /**
     * 创建 SSHD SFTP 连接
     */
    SSHDSftpConnection createSSHDConnection(SftpPoolKey key) throws Exception;
}
