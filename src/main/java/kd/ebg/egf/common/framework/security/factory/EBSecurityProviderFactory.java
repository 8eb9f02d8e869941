/*
 * Hands out the security provider of a request, and the key encryption to a customer with its
 * stored public key (EBConstants.KEY_ENCRYPT_ALGORITHM).
 */
package kd.ebg.egf.common.framework.security.factory;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import kd.ebg.egf.common.entity.service.EBBaseRequest;
import kd.ebg.egf.common.exception.EBSecurityException;
import kd.ebg.egf.common.exception.message.EBExceptionMsgEnum;
import kd.ebg.egf.common.framework.security.api.EBConstants;
import kd.ebg.egf.common.framework.security.api.IEBSecurityProvider;
import kd.ebg.egf.common.framework.security.atomic.IEncrypt;
import kd.ebg.egf.common.framework.security.atomic.RSAEncrypt;
import kd.ebg.egf.common.framework.security.provider.EBSecurityProvider;

/**
 * One shared instance holds one EBSecurityProvider, and every request uses that provider.
 */
public class EBSecurityProviderFactory {

    private static final EBSecurityProviderFactory instance = new EBSecurityProviderFactory();

    private final IEBSecurityProvider provider = new EBSecurityProvider();

    public static EBSecurityProviderFactory getInstance() {
        return instance;
    }

    /**
     * The request is not consulted, so every call returns the same provider instance. This works
     * because EBSecurityProvider keeps no fields.
     */
    public IEBSecurityProvider getProvider(EBBaseRequest request) {
        return provider;
    }

    /**
     * Reads the customer's public key through DataBaseCustomerInfoProvider on each call, with
     * nothing cached, and wraps it in an RSA cipher that encrypts with it.
     */
    public IEncrypt getCustomerPublicKeyEncrypt(String customerID) {
        byte[] publicKey = new DataBaseCustomerInfoProvider().getCustomerInfoByCustomID(customerID).getPublicKey();
        // A null key means no TenantAuth record was found. This is reported as CA_CERT_EMPTY
        // rather than as a failure inside KeyFactory.
        if (publicKey == null) {
            throw new EBSecurityException(EBExceptionMsgEnum.CA_CERT_EMPTY.getErrorMsg());
        }
        try {
            // The bytes must be an X.509 SubjectPublicKeyInfo encoding. Anything else raises
            // InvalidKeySpecException, which is wrapped below.
            return new RSAEncrypt(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)),
                    EBConstants.KEY_ENCRYPT_ALGORITHM);
        } catch (GeneralSecurityException e) {
            throw new EBSecurityException(e);
        }
    }
}
