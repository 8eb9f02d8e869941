/*
 * The gateway's security provider: data is encrypted with AES under the request's key (Base64 of
 * the raw key); signatures are made with the gateway's private key and checked with the customer's
 * stored public key.
 */
package kd.ebg.egf.common.framework.security.provider;

import java.util.Base64;

import kd.ebg.egf.common.entity.service.EBBaseRequest;
import kd.ebg.egf.common.framework.security.EBSecuritySuit;
import kd.ebg.egf.common.framework.security.api.IEBSecurityProvider;
import kd.ebg.egf.common.framework.security.atomic.AESEncrypt;
import kd.ebg.egf.common.framework.security.atomic.IEncrypt;
import kd.ebg.egf.common.framework.security.factory.DataBaseCustomerInfoProvider;
import kd.ebg.egf.common.framework.security.factory.EBKeyProvider;

public class EBSecurityProvider implements IEBSecurityProvider {

    @Override
    public IEncrypt getEncrypt(EBBaseRequest request) {
        return new AESEncrypt(Base64.getDecoder().decode(request.getEncryptKey()));
    }

    @Override
    public EBSecuritySuit getSignature(EBBaseRequest request) {
        byte[] publicKey = new DataBaseCustomerInfoProvider().getCustomerInfoByCustomID(request.getCustomerID()).getPublicKey();
        return new EBSecuritySuit(publicKey, EBKeyProvider.getInstance().getPrivateKey().getEncoded(), request.getSignAlgorithm());
    }

    @Override
    public EBSecuritySuit getResponseSignature(EBBaseRequest request) {
        return new EBSecuritySuit(null, EBKeyProvider.getInstance().getPrivateKey().getEncoded(), request.getSignAlgorithm());
    }
}
