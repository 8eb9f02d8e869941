/*
 * Static helpers that sign, verify, encrypt and decrypt service requests and responses, changing
 * their data, key and signature fields in place. Signing and verifying render the message with
 * PlainTextUtil, encode the text as UTF-8, and pass it to a signature object, either from
 * EBSecurityProviderFactory or built from the customer's stored public key and the server's
 * private key. In the AES path, the inbound request is verified first, then the AES key is
 * RSA-decrypted with the server's private key and used to decrypt the data. encryptResponse then
 * reuses that plain key to AES-encrypt the response and RSA-encrypts the key with the customer's
 * public key. Because fields are overwritten, these steps must run in this order.
 */
package kd.ebg.egf.common.framework.security.util;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.entity.service.EBBaseRequest;
import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.egf.common.exception.EBSecurityException;
import kd.ebg.egf.common.exception.message.EBExceptionMsgEnum;
import kd.ebg.egf.common.framework.security.EBSecuritySuit;
import kd.ebg.egf.common.framework.security.api.IEBSecurityProvider;
import kd.ebg.egf.common.framework.security.atomic.IEncrypt;
import kd.ebg.egf.common.framework.security.factory.DataBaseCustomerInfoProvider;
import kd.ebg.egf.common.framework.security.factory.EBKeyProvider;
import kd.ebg.egf.common.framework.security.factory.EBSecurityProviderFactory;
import kd.ebg.egf.common.framework.security.manage.APICipherSecurity;
import kd.ebg.egf.common.framework.security.provider.CachedCustomerEcnryptKeyProvider;
import kd.ebg.egf.common.framework.security.provider.CachedCustomerEncryptKeyStorage;
import kd.ebg.egf.common.framework.security.sign.other.AlgorithmEnum;
import kd.ebg.egf.common.framework.service.tenant.TenantService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.tenant.CustomerInfo;
import kd.ebg.egf.common.model.tenant.TenantAuth;
import kd.ebg.egf.common.repository.tenant.TenantAuthRepository;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class EBFrontUtil {

    private static final String ebPrefix = "eb_cert_";

    static final EBGLogger logger = EBGLogger.getInstance().getLogger(EBFrontUtil.class);

    /**
     * All methods here are static, so this shared instance holds no state of its own.
     */
    private static final EBFrontUtil instance = new EBFrontUtil();

    public static EBFrontUtil getInstance() {
        return instance;
    }

    public static void decryptReqeust(EBBaseRequest request) {
        // Decryption happens only when an encryption key is set. Otherwise the data is left as it
        // is.
        if (!StringUtils.isEmpty(request.getEncryptKey())) {
            IEBSecurityProvider provider = EBSecurityProviderFactory.getInstance().getProvider(request);

            IEncrypt encrypt = provider.getEncrypt(request);

            // The decrypted bytes replace the request's data as a string, so after this the
            // request carries plain text.
            byte[] decryptData = encrypt.decrypt(request.getData());
            request.setData(StringUtils.byte2String(decryptData));
        }
    }


    /**
     * Verifies using the customer's public key from the tenant-auth records, not a provider-chosen
     * signature. On mismatch it logs both the signature and the signed text, then returns false
     * instead of throwing.
     */
    public static boolean verifyRequest(EBServiceRequest request) {
        String content = PlainTextUtil.getPlainText(request);

        byte[] data = null;
        try {
            data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new EBSecurityException(e);
        }
        // Throws EBSecurityException when no tenant-auth record exists for this customer.
        byte[] publicKey = getVerifyPubKey(request.getCustomerID());
        byte[] privateKey = EBKeyProvider.getInstance().getPrivateKey().getEncoded();
        EBSecuritySuit signature = new EBSecuritySuit(publicKey, privateKey, request.getSignAlgorithm());
        boolean flag = signature.verify(request.getSignData(), data);

        if (!flag) {
            logger.error("验证签名失败，签名值：" + request.getSignData());
            logger.error("验证签名失败，待验值：" + content);
        }
        return flag;
    }

    /**
     * For JDY-style customers, it takes every tenant-auth record; otherwise it takes the records
     * for this ID. It returns the Base64-decoded public key of the first record. The other
     * CustomerInfo fields are filled but not returned.
     */
    private static byte[] getVerifyPubKey(String customerID) {
        CustomerInfo info = new CustomerInfo();
        List<TenantAuth> tenantAuths;
        TenantAuthRepository authRepository = TenantAuthRepository.getInstance();
        if (isJDY(customerID)) {
            tenantAuths = authRepository.findAll();
        } else {
            tenantAuths = authRepository.findByCustomID(customerID);
        }
        if (tenantAuths.size() > 0) {
            TenantAuth tenantAuth = tenantAuths.get(0);
            info.setCustomerID(customerID);
            info.setPublicKey(Base64.decode(tenantAuth.getPublicKey()));
            info.setExpireDate(tenantAuth.getExpireTime());
            info.setCommonName(tenantAuth.getCommonName());
            info.setOrganizationalUnit(tenantAuth.getOrganization());
            return info.getPublicKey();
        } else {
            throw new EBSecurityException(EBExceptionMsgEnum.CA_CERT_EMPTY.getErrorMsg());
        }
    }

    /**
     * Returns true when TenantService reports a JDY customer, or when the ID starts with JDY, YKJ
     * or PRO; for example, YKJ001 is true and ABC001 is false. If a null ID reaches startsWith, a
     * NullPointerException is thrown.
     */
    private static boolean isJDY(String customerID) {
        TenantService tenantService = TenantService.getInstance();
        if(tenantService.isJDY(customerID)){
            return true;
        }else if (customerID.startsWith("JDY")||customerID.startsWith("YKJ")||customerID.startsWith("PRO")) {
            return true;
        }
        return false;
    }

    /**
     * Uses the provider's signature for the given customID by temporarily setting that ID on the
     * request, then putting the original back. The plain text is built before the swap.
     */
    public static boolean verifyRequest(EBServiceRequest request, String customID) {
        boolean flag = false;
        IEBSecurityProvider provider = EBSecurityProviderFactory.getInstance().getProvider(request);

        String content = PlainTextUtil.getPlainText(request);

        byte[] data = null;
        try {
            data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new EBSecurityException(e);
        }
        String originalCustomID = request.getCustomerID();
        // The signature object is obtained while the swapped ID is in place, so keys are picked
        // for customID rather than for the request's own ID.
        request.setCustomerID(customID);
        flag = provider.getSignature(request).verify(request.getSignData(), data);
        request.setCustomerID(originalCustomID);

        return flag;
    }


    /**
     * Signs the UTF-8 plain text of the request with the provider's signature and stores the
     * result in the request's signature field.
     */
    public static void signRequest(EBServiceRequest request) {
        IEBSecurityProvider provider = EBSecurityProviderFactory.getInstance().getProvider(request);

        String content = PlainTextUtil.getPlainText(request);

        byte[] data = null;
        try {
            data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new EBSecurityException(e);
        }
        String signData = provider.getSignature(request).sign(data);
        request.setSignData(signData);
    }

    /**
     * The provider is chosen from the request, not the response, and the response-specific
     * signature is used.
     */
    public static void signResponse(EBServiceResponse response, EBBaseRequest request) {
        IEBSecurityProvider provider = EBSecurityProviderFactory.getInstance().getProvider(request);

        String content = PlainTextUtil.getPlainText(response);

        byte[] data = null;
        try {
            data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new EBSecurityException(e);
        }
        try {
            String signData = provider.getResponseSignature(request).sign(data);
            response.setSignData(signData);
        } catch (Exception e) {
            // Any signing failure is swallowed, leaving an empty signature on the response instead
            // of an exception.
            response.setSignData("");
        }

    }

    /**
     * Replaces the request's data with its encrypted form, using the provider's encrypt for this
     * request.
     */
    public static void encryptRequest(EBBaseRequest request) {
        IEBSecurityProvider provider = EBSecurityProviderFactory.getInstance().getProvider(request);

        byte[] data = null;
        try {
            data = request.getData().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new EBSecurityException(e);
        }
        String encryptData = provider.getEncrypt(request).encrypt(data);
        request.setData(encryptData);
    }


    /**
     * Replaces the key with its encryption under the customer's public key. getBytes here uses the
     * platform default charset, not UTF-8.
     */
    public static void encryptKey(EBBaseRequest request) {
        IEncrypt rsaEncrypt = EBSecurityProviderFactory.getInstance().getCustomerPublicKeyEncrypt(request.getCustomerID());
        request.setEncryptKey(rsaEncrypt.encrypt(request.getEncryptKey().getBytes()));
    }

    /**
     * With an encrypt key set, the key is resolved through the cached key provider. Without one,
     * it is looked up by the request's token. Either way, the resolved key bytes are stored back
     * Base64-encoded.
     */
    public static void decryptKey(EBBaseRequest request) {
        if (!StringUtils.isEmpty(request.getEncryptKey())) {
            request.setEncryptKey(Base64.toBase64String(CachedCustomerEcnryptKeyProvider.getInstance().getEncryptKey(request.getEncryptKey())));
        } else {
            request.setEncryptKey(Base64.toBase64String(CachedCustomerEncryptKeyStorage.getInstance().getDecryptKey(request.getToken())));
        }
    }

    /**
     * 验证签名，AES加密时解密请求数据
     *
     * @param request
     */
    public static boolean decryptAndVerifyEBSecurityRequest(EBServiceRequest request) {
        // A request without a signature is rejected and never decrypted.
        if (!StringUtils.isEmpty(request.getSignData())) {
            // Verification runs on the request as received, before any decryption changes its data
            // or key.
            if (EBFrontUtil.verifyRequest(request)) {
                // 解密
                if (!StringUtils.isEmpty(request.getEncryptAlgorithm()) && "AES"
                        .equalsIgnoreCase(request.getEncryptAlgorithm())) {
                    // 先解密获取AES解密秘钥
                    EBFrontUtil.getDecryptSkey(request);
                    //使用AES解密单证数据
                    EBFrontUtil.getAESDecrypt(request);
                }
                // 签名校验成功，返回true
                return true;
            } else {
                // When the signature fails, data and key are left untouched.
                return false;
            }
        }
        // 没有加签，验签失败
        return false;
    }


    /**
     * AES加密响应数据，并用客户公钥RSA加密AES秘钥
     *
     * @param request
     * @param response
     */
    public static void encryptResponse(EBServiceRequest request, EBServiceResponse response) {
        // Only the AES algorithm, matched ignoring case, triggers encryption; for any other
        // algorithm the response is returned unchanged.
        if (!StringUtils.isEmpty(request.getEncryptAlgorithm()) && "AES"
                .equalsIgnoreCase(request.getEncryptAlgorithm())) {
            CustomerInfo customerInfo = new DataBaseCustomerInfoProvider().getCustomerInfoByCustomID(request.getCustomerID());
            byte[] publicKey = customerInfo.getPublicKey();
            // Reuses the request's key, which getDecryptSkey has already turned into the plain AES
            // key. The data is encrypted first with that plain key, and only then is the key
            // RSA-encrypted. Without a stored public key or a request key, the response key is
            // cleared and the data stays plain.
            if (publicKey != null && !StringUtils.isEmpty(request.getEncryptKey())) {
                //  AES加密秘钥
                response.setEncryptKey(request.getEncryptKey());
                // AES加密
                EBFrontUtil.setAESEncrypt(response);
                //RSA加密AES的秘钥
                EBFrontUtil.setEncryptSKey(response, request.getSignAlgorithm(), publicKey);
            } else {
                response.setEncryptKey(null);
            }
        }
    }

    /**
     * For any encryption algorithm, decryptKey rewrites the key field before decryptReqeust reads
     * the request. Verification then runs on the decrypted data.
     */
    public static boolean decryptAndVerifyEBSecurityRequest(EBServiceRequest request, String customID) {
        if (!StringUtils.isEmpty(request.getEncryptAlgorithm())) {
            decryptKey(request);
            decryptReqeust(request);
        }
        return verifyRequest(request, customID);
    }

    /**
     * Same as encryptKey for requests, but it uses the given customer ID. Here too the key is
     * encoded with the default charset.
     */
    public static void encryptKey(EBServiceResponse response, String customerID) {
        IEncrypt rsaEncrypt = EBSecurityProviderFactory.getInstance().getCustomerPublicKeyEncrypt(customerID);
        response.setEncryptKey(rsaEncrypt.encrypt(response.getEncryptKey().getBytes()));
    }

    /**
     * 数据使用AES加密
     */
    public static void setAESEncrypt(EBServiceResponse response) {
        String data = response.getData();
        String skey = response.getEncryptKey();
        // A null key logs an error and returns, leaving the response data unencrypted.
        if (skey == null) {
            logger.error("AES密钥为空");
            return;
        }
        // A response without a version is refused with an exception rather than AES-encrypted.
        if (StringUtils.isEmpty(response.getVersion())) {
            String msg = "response.getVersion is empty, version 8.0.5 cannot support handling AES/ECB/PKCS5Padding";
            logger.monitorInfo(msg);
            throw new EBSecurityException("Unsafe request: Version number is missing, data transfer refused.");
        }
        APICipherSecurity security = APICipherSecurity.getInstance();
        data = security.encryptAES(data, skey);
        response.setData(data);
    }


    /**
     * 对AES加密秘钥进行RSA加密
     */
    public static void setEncryptSKey(EBServiceResponse response, String signAlgorithm, byte[] publicKey) {
        String sKey = response.getEncryptKey();
        try {
            // The customer's public key is expected as X.509-encoded bytes.
            RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(publicKey));
            // The padding depends on the request's signature algorithm, and an empty version makes
            // getCipher throw.
            Cipher cipher = getCipher(response.getVersion(), signAlgorithm);
            //setData加密类型
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // The key's UTF-8 bytes are RSA-encrypted, and the ciphertext is stored Base64-encoded
            // in the response key field.
            sKey = org.apache.commons.codec.binary.Base64.encodeBase64String(cipher.doFinal(sKey.getBytes("UTF-8")));
            response.setEncryptKey(sKey);
        } catch (Exception e) {
            logger.error("RSA加密AES秘钥异常", e);
            throw new EBSecurityException(ResManager.loadKDString("RSA加密AES秘钥异常", "EBFrontUtil_3", "ebg-egf-common"), e);
        }
    }

    /**
     * 获取AES解密秘钥（解密时先获取在进行）
     */
    public static void getDecryptSkey(EBBaseRequest request) {
        String sKey = request.getEncryptKey();
        try {
            // The incoming key is expected to be the Base64 text of the RSA ciphertext produced by
            // the customer.
            byte[] inputByte = org.apache.commons.codec.binary.Base64.decodeBase64(sKey.getBytes("UTF-8"));
            //获取服务器端的私钥
            byte[] privateKey = EBKeyProvider.getInstance().getPrivateKey().getEncoded();
            // The server's private key is rebuilt from its PKCS#8 encoding.
            RSAPrivateKey priKey = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(privateKey));

            Cipher cipher = getCipher(request.getVersion(), request.getSignAlgorithm());
            //setData解密类型
            cipher.init(Cipher.DECRYPT_MODE, priKey);
            //get解密出来的原文密钥
            sKey = new String(cipher.doFinal(inputByte));
            // The decrypted key text, built with the default charset, replaces the encrypted key,
            // so getAESDecrypt can use it directly.
            request.setEncryptKey(sKey);
        } catch (Exception e) {
            logger.error("获取AES解密秘钥异常", e);
            throw new EBSecurityException(ResManager.loadKDString("获取AES解密秘钥异常", "EBFrontUtil_2", "ebg-egf-common"), e);
        }
    }

    /**
     * An empty version throws NoSuchAlgorithmException before any cipher is created.
     */
    public static Cipher getCipher(String version, String signAlgorithm) throws NoSuchPaddingException,
            NoSuchAlgorithmException {
        if (StringUtils.isEmpty(version)) {
            String msg = "version is empty, version 8.0.5 cannot support handling RSA";
            logger.monitorInfo(msg);
            throw new NoSuchAlgorithmException("Version number is empty, RSA algorithm without mode is not supported.");
        }
        // Adds Bouncy Castle only when no BC provider is registered.
        if (null == Security.getProvider("BC")) {
            Security.addProvider(new BouncyCastleProvider());
        }
        Cipher cipher;
        // 获取一个Cipher实例，指定加密算法、分组加密模式和填充方式
        if (AlgorithmEnum.SHA256withRAS.getAlgorithm().equalsIgnoreCase(signAlgorithm)) {
            cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA256AndMGF1Padding");
        } else {
            cipher = Cipher.getInstance("RSA/ECB/OAEPWithMD5AndMGF1Padding");
        }
        return cipher;
    }

    /**
     * 数据使用AES解密
     */
    public static void getAESDecrypt(EBBaseRequest request) {
        // Unlike setAESEncrypt, there is no null-key check here, so the key from getDecryptSkey is
        // used as it is.
        String data = request.getData();
        String skey = request.getEncryptKey();
        // A request without a version is refused before any decryption.
        if (StringUtils.isEmpty(request.getVersion())) {
            String msg = "request.getVersion is empty, version 8.0.5 cannot support handling AES/ECB/PKCS5Padding";
            logger.monitorInfo(msg);
            throw new EBSecurityException("Unsafe request: Version number is missing, data transfer refused.");
        }
        APICipherSecurity security = APICipherSecurity.getInstance();
        // The decrypted text replaces the request's data.
        data = security.decryptAES(data, skey);
        request.setData(data);
    }
}
