/*
 * Unit tests for shared helpers that need no server: bill-number range formatting and splitting,
 * parsing of dot-separated paths, currency lookup among an account's proxies, and loading RSA key
 * pairs from PKCS12 and JKS keystores. The keystores come from TestData, which runs keytool. Each
 * key pair is proven by signing three bytes with the private key and verifying the signature with
 * the public key.
 */
package kd.ebg.egf.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.security.Signature;
import java.util.List;

import kd.ebg.egf.common.codeless.dateUtil.NoteRangUtil;
import kd.ebg.egf.common.framework.security.reader.CertReader;
import kd.ebg.egf.common.framework.security.reader.P12CertReader;
import kd.ebg.egf.common.model.bank.BankAcnt;

import org.junit.jupiter.api.Test;

class FoundationTest {

    @Test
    void billNumberRanges() {
        // Numbers are left-padded to twelve digits and joined by a hyphen; an empty start or a
        // zero end gives "0".
        assertEquals("000000000123-000000000456", NoteRangUtil.getRange("123", "456"));
        assertEquals("0", NoteRangUtil.getRange("", "456"));
        assertEquals("0", NoteRangUtil.getRange("123", "0"));
        assertEquals("0", NoteRangUtil.getForMatBillNoRng(null));
        assertEquals("000000000042", NoteRangUtil.getForMatBillNoRng("42"));
        // "0" and "" come back unchanged rather than padded, unlike "7".
        assertEquals("0", NoteRangUtil.getResponseNo("0"));
        assertEquals("", NoteRangUtil.getResponseNo(""));
        assertEquals("000000000007", NoteRangUtil.getResponseNo("7"));
        // 12.345 with start 1 expects the range 1 to 1234, i.e. 1234 whole hundredths counted from
        // the start number; 100.00 below likewise gives 1 to 10000.
        assertEquals("000000000001-000000001234", NoteRangUtil.getRange(new BigDecimal("12.345"), "1"));
        assertEquals("0", NoteRangUtil.getRange(new BigDecimal("1"), "0"));
        String bill = NoteRangUtil.getRange(new BigDecimal("100.00"), "1");
        // Taking 40.00 out of the 100.00 range uses the first 4000 numbers, and the remainder
        // starts at 4001. Taking the whole amount leaves "0" as the remainder, and asking for more
        // than the range holds gives "0".
        assertEquals("000000000001-000000004000", NoteRangUtil.getTXRange(bill, new BigDecimal("40.00")));
        assertEquals("000000004001-000000010000", NoteRangUtil.getRemainRange(bill, new BigDecimal("40.00")));
        assertEquals(bill, NoteRangUtil.getTXRange(bill, new BigDecimal("100.00")));
        assertEquals("0", NoteRangUtil.getRemainRange(bill, new BigDecimal("100.00")));
        assertEquals("0", NoteRangUtil.getTXRange(bill, new BigDecimal("100.01")));
        // A sub-range inside 1-100 is returned as given, while 50-150, which runs past the end,
        // falls back to the full range.
        assertEquals("10-20", NoteRangUtil.check("1-100", "10", "20"));
        assertEquals("1-100", NoteRangUtil.check("1-100", "50", "150"));
    }

    @Test
    void numberLongerThanTheFieldBecomesEmpty() {
        // Thirteen digits do not fit the twelve-digit field, and the expected result is an empty
        // string rather than a cut-down number.
        assertEquals("", NoteRangUtil.getForMatBillNoRng("1234567890123"));
    }

    @Test
    void dotPaths() {
        // Surrounding spaces are ignored and empty segments skipped, so the last non-empty segment
        // is returned; blank input gives null.
        assertEquals("c", NoteRangUtil.getLastNode(" a..b.c. "));
        assertEquals("abc", NoteRangUtil.getLastNode("abc"));
        assertNull(NoteRangUtil.getLastNode("  "));
        // "a..b." counts two non-empty segments, and null counts zero.
        assertEquals(2, NoteRangUtil.getNodeCount("a..b."));
        assertEquals(0, NoteRangUtil.getNodeCount(null));
    }

    @Test
    void proxyByCurrencyIsCaseInsensitiveAndFirstMatch() {
        BankAcnt acnt = new BankAcnt();
        // An account with no proxies set returns null instead of throwing.
        assertNull(acnt.getProxyByCurrency("USD"));
        BankAcnt.Proxy usd = proxy("USD");
        acnt.setProxy(List.of(proxy("EUR"), usd, proxy("usd")));
        // Matching ignores case and takes the first entry in list order, so the "USD" entry beats
        // the later "usd"; assertSame checks that it is the very same object.
        assertSame(usd, acnt.getProxyByCurrency("Usd"));
        assertNull(acnt.getProxyByCurrency("JPY"));
    }

    private static BankAcnt.Proxy proxy(String currency) {
        BankAcnt.Proxy proxy = new BankAcnt.Proxy();
        proxy.setCurrency(currency);
        return proxy;
    }

    @Test
    void keysFromPkcs12AndJksKeystores() throws Exception {
        File p12 = TestData.keystore("PKCS12");
        // A null alias is accepted, and the reader's alias comes out as the keystore's only alias.
        CertReader reader = new CertReader(p12.getPath(), TestData.PASSWORD, null);
        reader.initKeyStore();
        assertEquals(TestData.ALIAS, reader.getAlias());
        assertKeyPair(reader.getPrivateKey(), reader.getPublicKey());
        // The public key must equal the certificate's, which shows that both come from the same
        // entry.
        assertEquals(reader.getPublicKey(), reader.getCertificate().getPublicKey());

        // An empty alias behaves like the null alias above and yields the same private key and
        // certificate.
        P12CertReader p12Reader = new P12CertReader(new FileInputStream(p12), TestData.PASSWORD, "");
        p12Reader.initKeyStore();
        assertArrayEquals(reader.getPrivateKey().getEncoded(), p12Reader.getPrivateKey().getEncoded());
        assertEquals(reader.getCertificate(), p12Reader.getCertificate());

        File jks = TestData.keystore("JKS");
        CertReader.setKeyStoreType(CertReader.JKS);
        try {
            CertReader jksReader = new CertReader(new FileInputStream(jks), TestData.PASSWORD, TestData.ALIAS);
            jksReader.initKeyStore();
            assertKeyPair(jksReader.getPrivateKey(), jksReader.getPublicKey());
        } finally {
            // Resets the static keystore type in finally, so a failed assertion cannot leave later
            // readers on JKS.
            CertReader.setKeyStoreType(CertReader.PKCS12);
        }
    }

    private static void assertKeyPair(java.security.PrivateKey privateKey, java.security.PublicKey publicKey) throws Exception {
        assertNotNull(privateKey);
        // A signature that verifies with the public key proves that the two keys form a pair.
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(privateKey);
        signer.update(new byte[]{1, 2, 3});
        byte[] signature = signer.sign();
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(publicKey);
        verifier.update(new byte[]{1, 2, 3});
        assertEquals(true, verifier.verify(signature));
    }
}
