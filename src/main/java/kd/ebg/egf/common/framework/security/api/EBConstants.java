/*
 * Shared constants for the security layer: the UTF-8 charset, a five-second time limit, the
 * key-encryption algorithm name taken from AlgorithmEnum, and a manage source tag.
 */
package kd.ebg.egf.common.framework.security.api;

import kd.ebg.egf.common.framework.security.sign.other.AlgorithmEnum;

public interface EBConstants {
    String CHARSET = "UTF-8";

    String EBPublicKey = "";
    String EBPrivateKey = "";

    //有效期定义 5 秒
    long   TIME_LIMITED = 5 * 1000;
    String KEY_ENCRYPT_ALGORITHM = AlgorithmEnum.RSANoPadding.getAlgorithm();
    String FROM_MANAGE ="manage";
}
