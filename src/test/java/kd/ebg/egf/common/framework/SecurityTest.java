/*
 * Exercises EBFrontUtil's request and response security: SHA256withRSA signing and verifying, data
 * encrypted with an AES key, and that key wrapped with RSA. A PKCS12 keystore from TestData
 * supplies the key pair. Its public key is stored as customer C1's key in aqap_tenant_auth, so
 * lookups by customer id find it. A customer with no stored key, a missing version and a malformed
 * stored key each end in an EBSecurityException.
 */
package kd.ebg.egf.common.framework;

import static kd.ebg.egf.common.TestData.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.ebg.egf.common.TestData;
import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.egf.common.exception.EBSecurityException;
import kd.ebg.egf.common.exception.message.EBExceptionMsgEnum;
import kd.ebg.egf.common.framework.security.reader.CertReader;
import kd.ebg.egf.common.framework.security.util.EBFrontUtil;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The gateway and its customer C1 share one key pair here: what one side signs or encrypts, the
 * other checks or decrypts with the same pair.
 */
class SecurityTest {

    /**
     * Base64 of 16 ASCII characters, which decodes to a 128-bit AES key.
     */
    private static final String AES_KEY = Base64.getEncoder().encodeToString("0123456789abcdef".getBytes(StandardCharsets.UTF_8));
    private static PrivateKey privateKey;
    private static PublicKey publicKey;

    @BeforeAll
    static void keys() throws Exception {
        String path = TestData.keystore("PKCS12").getPath();
        // Set once before any test, so every test runs with the same keystore path and password in
        // the system properties.
        System.setProperty("ebgKeyStorePath", path);
        System.setProperty("ebgKeyStorePassword", TestData.PASSWORD);
        CertReader reader = new CertReader(path, TestData.PASSWORD, null);
        reader.initKeyStore();
        privateKey = reader.getPrivateKey();
        publicKey = reader.getPublicKey();
        // The stored key is the X.509 encoding from getEncoded, written in Base64.
        store("aqap_tenant_auth", Map.of("custom_id", "C1", "public_key", Base64.getEncoder().encodeToString(publicKey.getEncoded())));
    }

    private static EBServiceRequest request(String customer, String data) {
        EBServiceRequest request = new EBServiceRequest();
        request.setCustomerID(customer);
        request.setData(data);
        // Every test request starts with version 8.0.6 and SHA256withRSA. Tests that need no data
        // pass null.
        request.setVersion("8.0.6");
        request.setSignAlgorithm("SHA256withRSA");
        return request;
    }

    @Test
    void signAndVerifyRequest() {
        EBServiceRequest request = request("C1", "付款");
        EBFrontUtil.signRequest(request);
        assertTrue(EBFrontUtil.verifyRequest(request));
        assertTrue(EBFrontUtil.verifyRequest(request, "C1"));
        request.setCustomerID("JDY-new");
        // Changing only the customer id breaks verification, so the id is part of the signed
        // content. Changing the data does the same.
        assertFalse(EBFrontUtil.verifyRequest(request), "the customer id is signed too");
        request.setCustomerID("C1");
        request.setData("changed");
        assertFalse(EBFrontUtil.verifyRequest(request));

        EBServiceRequest stranger = request("C9", "x");
        EBFrontUtil.signRequest(stranger);
        // C9 has no stored public key, so verification throws CA_CERT_EMPTY whether the customer
        // comes from the request or is passed in.
        EBSecurityException e = assertThrows(EBSecurityException.class, () -> EBFrontUtil.verifyRequest(stranger));
        assertEquals(EBExceptionMsgEnum.CA_CERT_EMPTY.getErrorMsg(), e.getMessage());
        e = assertThrows(EBSecurityException.class, () -> EBFrontUtil.verifyRequest(stranger, "C9"));
        assertEquals(EBExceptionMsgEnum.CA_CERT_EMPTY.getErrorMsg(), e.getMessage());
    }

    @Test
    void signResponse() throws Exception {
        EBServiceResponse response = new EBServiceResponse();
        response.setData("answer");
        response.setVersion("8.0.6");
        EBFrontUtil.signResponse(response, request("C1", "x"));
        java.security.Signature signature = java.security.Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey);
        // The response signature covers "version=...&data=..." in that order, as UTF-8, and
        // verifies with the public key of the pair.
        signature.update("version=8.0.6&data=answer".getBytes(StandardCharsets.UTF_8));
        assertTrue(signature.verify(Base64.getDecoder().decode(response.getSignData())));
    }

    @Test
    void encryptAndDecryptDataAndKeys() {
        EBServiceRequest request = request("C1", "明文 data");
        request.setEncryptKey(AES_KEY);
        EBFrontUtil.encryptRequest(request);
        assertNotEquals("明文 data", request.getData());
        EBFrontUtil.encryptKey(request);
        assertNotEquals(AES_KEY, request.getEncryptKey());
        // The key is unwrapped first, so the data is then decrypted under the plain key. The steps
        // run in reverse of the order they were encrypted in.
        EBFrontUtil.decryptKey(request);
        assertEquals(AES_KEY, request.getEncryptKey());
        EBFrontUtil.decryptReqeust(request);
        assertEquals("明文 data", request.getData());

        EBServiceResponse response = new EBServiceResponse();
        response.setEncryptKey(AES_KEY);
        // Wrapping for C1 uses C1's stored public key. Since that key belongs to the keystore's
        // pair, decryptKey on a request recovers the same AES key.
        EBFrontUtil.encryptKey(response, "C1");
        EBServiceRequest echo = request("C1", null);
        echo.setEncryptKey(response.getEncryptKey());
        EBFrontUtil.decryptKey(echo);
        assertEquals(AES_KEY, echo.getEncryptKey());

        // A request with a token and no encrypt key gets its key from aqap_customer_encrypt_key,
        // taken as stored.
        store("aqap_customer_encrypt_key", Map.of("token", "T1", "encrypt_key", AES_KEY));
        EBServiceRequest byToken = request("C1", null);
        byToken.setToken("T1");
        EBFrontUtil.decryptKey(byToken);
        assertEquals(AES_KEY, byToken.getEncryptKey());
    }

    @Test
    void signedEncryptedRequestWithTheCustomersId() {
        EBServiceRequest request = request("C1", "payload");
        request.setEncryptAlgorithm("AES");
        request.setEncryptKey(AES_KEY);
        // The request is signed before it is encrypted. The C1 call then unwraps the key, decrypts
        // the data and verifies, leaving the plain payload on the request.
        EBFrontUtil.signRequest(request);
        EBFrontUtil.encryptRequest(request);
        EBFrontUtil.encryptKey(request);
        assertTrue(EBFrontUtil.decryptAndVerifyEBSecurityRequest(request, "C1"));
        assertEquals("payload", request.getData());
    }

    @Test
    void aesEnvelope() throws Exception {
        String key = "fedcba9876543210";
        // Builds the envelope by hand to check the format apart from EBFrontUtil. The data is
        // Base64 of AES/ECB/PKCS5 ciphertext, and the key is RSA-wrapped with the cipher
        // EBFrontUtil picks for this version and algorithm.
        EBServiceRequest request = request("C1", aes(Cipher.ENCRYPT_MODE, key, "订单".getBytes(StandardCharsets.UTF_8)));
        request.setEncryptAlgorithm("AES");
        Cipher rsa = EBFrontUtil.getCipher("8.0.6", "SHA256withRSA");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        request.setEncryptKey(Base64.getEncoder().encodeToString(rsa.doFinal(key.getBytes(StandardCharsets.UTF_8))));
        EBFrontUtil.signRequest(request);
        // On success both the data and the encrypt key are left in plain form.
        assertTrue(EBFrontUtil.decryptAndVerifyEBSecurityRequest(request));
        assertEquals("订单", request.getData());
        assertEquals(key, request.getEncryptKey());

        EBServiceResponse response = new EBServiceResponse();
        response.setData("回执");
        response.setVersion("8.0.6");
        // The response key is the request's plain key wrapped with RSA. The response data is
        // Base64 AES ciphertext of the UTF-8 text under that key.
        EBFrontUtil.encryptResponse(request, response);
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        String responseKey = new String(rsa.doFinal(Base64.getDecoder().decode(response.getEncryptKey())), StandardCharsets.UTF_8);
        assertEquals(key, responseKey);
        assertEquals("回执", new String(Base64.getDecoder().decode(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(response.getData()))), StandardCharsets.UTF_8));

        response.setVersion(null);
        // A response without a version is refused.
        assertThrows(EBSecurityException.class, () -> EBFrontUtil.encryptResponse(request, response));
        EBServiceRequest unversioned = request("C1", "x");
        unversioned.setVersion(null);
        unversioned.setEncryptKey(request.getEncryptKey());
        // Without a version the key cannot be unwrapped. An unsigned request does not verify, so
        // the combined call returns false instead of throwing.
        assertThrows(EBSecurityException.class, () -> EBFrontUtil.getDecryptSkey(unversioned));
        assertFalse(EBFrontUtil.decryptAndVerifyEBSecurityRequest(unversioned), "an unsigned request is not verified");

        // C3's stored public key is not a valid key encoding. The response version is restored
        // first so that the failure comes from the key alone.
        store("aqap_tenant_auth", Map.of("custom_id", "C3", "public_key", Base64.getEncoder().encodeToString("no key".getBytes(StandardCharsets.UTF_8))));
        EBServiceRequest badKey = request("C3", null);
        badKey.setEncryptAlgorithm("AES");
        badKey.setEncryptKey(key);
        response.setVersion("8.0.6");
        assertThrows(EBSecurityException.class, () -> EBFrontUtil.encryptResponse(badKey, response));
    }

    @Test
    void responseKeyIsEncryptedBeforeAnyKeystoreIsRead() throws Exception {
        // With BC removed from the registered providers, encryptResponse still succeeds. Its key
        // then decrypts under RSA with OAEP SHA-256 padding, using a separate BouncyCastle
        // instance.
        Security.removeProvider("BC");
        EBServiceRequest request = request("C1", null);
        request.setEncryptAlgorithm("AES");
        request.setEncryptKey("K1-abcdefghijklm");
        EBServiceResponse response = new EBServiceResponse();
        response.setData("回执");
        response.setVersion("8.0.6");
        EBFrontUtil.encryptResponse(request, response);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA256AndMGF1Padding", new BouncyCastleProvider());
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        assertEquals("K1-abcdefghijklm", new String(rsa.doFinal(Base64.getDecoder().decode(response.getEncryptKey())), StandardCharsets.UTF_8));
    }

    private static String aes(int mode, String key, byte[] data) throws Exception {
        // The key bytes are the UTF-8 of the string, so a 16-character ASCII key gives AES-128.
        // The result is Base64 in either mode.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(data));
    }
}
