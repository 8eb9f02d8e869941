/*
 * What a request is encrypted and signed with.
 */
package kd.ebg.egf.common.framework.security.api;

import kd.ebg.egf.common.entity.service.EBBaseRequest;
import kd.ebg.egf.common.framework.security.EBSecuritySuit;
import kd.ebg.egf.common.framework.security.atomic.IEncrypt;

/**
 * For a request, gives the cipher for its data, the key suit for signing and checking it, and the
 * key suit for signing its response.
 */
public interface IEBSecurityProvider {

    IEncrypt getEncrypt(EBBaseRequest request);

    EBSecuritySuit getSignature(EBBaseRequest request);

    EBSecuritySuit getResponseSignature(EBBaseRequest request);
}
