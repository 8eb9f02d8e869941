/*
 * Checks record storage through PayAttachmentService and BankCurrencyRepository. Attachments are
 * saved, found by batch or by status, and updated in place. Bank currencies are looked up by bank
 * code, by an ISO code and version key, by id and by customer. Currency rows are put into
 * aqap_bank_currency through TestData.store before the lookups.
 */
package kd.ebg.egf.common.framework;

import static kd.ebg.egf.common.TestData.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.file.PayAttachmentService;
import kd.ebg.egf.common.model.currency.BankCurrency;
import kd.ebg.egf.common.model.currency.BankCurrencyKey;
import kd.ebg.egf.common.model.file.PayAttachment;
import kd.ebg.egf.common.repository.currency.BankCurrencyRepository;

import org.junit.jupiter.api.Test;

class StoredRecordsTest {

    private static PayAttachment attachment(String batch, String name, int status) {
        PayAttachment attachment = new PayAttachment();
        attachment.setBankBatchSeqId(batch);
        attachment.setFileName(name);
        attachment.setStatus(status);
        return attachment;
    }

    private static List<String> names(List<PayAttachment> attachments) {
        // File names are sorted so the assertions do not depend on the order the records come back
        // in.
        return attachments.stream().map(PayAttachment::getFileName).sorted().collect(Collectors.toList());
    }

    @Test
    void payAttachments() {
        PayAttachmentService service = PayAttachmentService.getInstance();
        // B1 holds a.pdf (status 0) and b.pdf (status 1), and B2 holds c.pdf (status 2). Statuses
        // 0 and 2 therefore select a.pdf and c.pdf.
        service.saveAttachments(List.of(attachment("B1", "a.pdf", 0), attachment("B1", "b.pdf", 1), attachment("B2", "c.pdf", 2)));
        assertEquals(List.of("a.pdf", "b.pdf"), names(service.findByBankBatchSeqId("B1")));
        assertEquals(List.of("a.pdf", "c.pdf"), names(service.findAttachmentsByStatusId(List.of(0, 2))));

        List<PayAttachment> batch = service.findByBankBatchSeqId("B1");
        batch.forEach(a -> a.setStatus(2));
        // updateAll changes the existing records: all three now have status 2, and B1 still has
        // two records, not four.
        service.updateAll(batch);
        assertEquals(List.of("a.pdf", "b.pdf", "c.pdf"), names(service.findAttachmentsByStatusId(List.of(2))));
        assertEquals(2, service.findByBankBatchSeqId("B1").size());

        // A null list surfaces as an EBServiceException, with the NullPointerException as its
        // cause.
        EBServiceException e = assertThrows(EBServiceException.class, () -> service.saveAttachments(null));
        assertEquals("跨境付款附件记录写入数据库出现异常。", e.getMessage());
        assertInstanceOf(NullPointerException.class, e.getCause());
    }

    @Test
    void bankCurrencies() {
        store("aqap_bank_currency", Map.of("id", 701L, "number", "USD", "bank_currency", "14", "bank_version.number", "BANK_A"));
        store("aqap_bank_currency", Map.of("id", 702L, "number", "CNY", "bank_currency", "01", "bank_version.number", "BANK_A"));
        store("aqap_bank_currency", Map.of("id", 703L, "number", "USD", "bank_currency", "USD", "bank_version.number", "BANK_B"));
        BankCurrencyRepository repository = BankCurrencyRepository.getInstance();

        BankCurrency found = repository.findByBankVersionIDAndBankCurrency("BANK_A", "14", "c");
        assertEquals("USD", found.getKey().getIsoCode());
        assertEquals("14", found.getBankCurrency());
        // An unknown bank code still returns a currency. Its ISO code is the bank code itself, its
        // version is set and its bank currency is null.
        BankCurrency fallback = repository.findByBankVersionIDAndBankCurrency("BANK_A", "99", "c");
        assertEquals("99", fallback.getKey().getIsoCode());
        assertEquals("BANK_A", fallback.getKey().getBankVersionId());
        assertNull(fallback.getBankCurrency());

        BankCurrencyKey key = new BankCurrencyKey();
        key.setIsoCode("USD");
        key.setBankVersionId("BANK_B");
        // The key pairs an ISO code with a bank version. The same ISO code under BANK_C has no
        // row, so findOne gives null and existsById gives false.
        assertEquals("USD", repository.findOne(key).getBankCurrency());
        assertTrue(repository.existsById(key));
        key.setBankVersionId("BANK_C");
        assertNull(repository.findOne(key));
        assertFalse(repository.existsById(key));

        assertEquals("01", repository.findByID(702L).getString("bank_currency"));
        assertEquals(3, repository.findAll().size());
        assertEquals(3, repository.findAllByCutomID("c").size());
        assertEquals(List.of("01", "14"), repository.findByBankVersionId("BANK_A", "c").stream()
                .map(BankCurrency::getBankCurrency).sorted().collect(Collectors.toList()));
        // Of the listed versions only BANK_B has a row, so the count is one.
        assertEquals(1, repository.findAllByCutomIDAndBankVersionIn("c", List.of("BANK_B", "BANK_C")).size());
    }
}
