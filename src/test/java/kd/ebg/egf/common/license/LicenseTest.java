/*
 * Checks EbgLicenseUtil against the stubbed platform. Each licence test first names the customer
 * and bank version through EBContext, may store a row with TestData.store, and then compares the
 * message that is returned. A stored licence file row for the customer leads to a different
 * refusal text than a customer without one gets. Metrics go through EbgBizMetricsServiceHelper and
 * are read back from the list that the platform helper stub keeps.
 */
package kd.ebg.egf.common.license;

import static kd.ebg.egf.common.TestData.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.ext.bd.metrics.BizMetricsServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.biz.EbgBizMetricsServiceHelper;

import org.junit.jupiter.api.Test;

/**
 * The platform's licence service here always refuses: every path ends in its refusal message.
 */
class LicenseTest {

    /**
     * Refusal text expected for a customer with no stored licence file row.
     */
    private static final String ZERO = "检测到平台返回的银企服务分组数量为0，请确认是否有对应许可。";

    /**
     * Sets the same ID that each test then passes to the check, so the context and the argument
     * agree.
     */
    private static void customer(String customId) {
        EBContext.getContext().setCustomID(customId);
        EBContext.getContext().setBankVersionID("BANK_A");
    }

    @Test
    void newLicenceIsRefused() {
        customer("new-customer");
        assertEquals(ZERO, EbgLicenseUtil.checkLicenseValid("new-customer", "pay", "L1"));
        assertEquals(ZERO, EbgLicenseUtil.checkLicenseValid("new-customer", "overseaPay", "L1", false));
        assertEquals(ZERO, EbgLicenseUtil.checkLicenseValid("new-customer", "balanceStatement", "L1", true));
        // For a new customer this business type expects null rather than the refusal the three
        // above return.
        assertNull(EbgLicenseUtil.checkLicenseValid("new-customer", "balanceReconciliation", "L1"));
        assertEquals("检测到平台返回的银企电子商业汇票接口分组数量为0，请确认是否有对应许可。",
                EbgLicenseUtil.checkLicenseValidForNote("new-customer", "L1"));
    }

    @Test
    void oldLicenceFileIsRefusedOnTheOldPath() {
        customer("old-customer");
        // Even with a count of 50 and an expiry far ahead, both checks below still expect the
        // old-path refusal, and balanceReconciliation is refused here although a new customer got
        // null for it.
        store("aqap_license_file", Map.of("custom_id", "old-customer", "content", "licence", "license_count", 50,
                "expired_date", "2099-01-01 00:00:00"));
        String oldZero = "检测到4.0银企云分组数量为0，请确认许可上传后重试。";
        assertEquals(oldZero, EbgLicenseUtil.checkLicenseValid("old-customer", "pay", "L1"));
        assertEquals(oldZero, EbgLicenseUtil.checkLicenseValid("old-customer", "balanceReconciliation", "L1", false));
    }

    @Test
    void environmentAndMode() {
        assertFalse(EbgLicenseUtil.isTestEnv());
        // The stubbed licence service reports mode 1, while its interface gives 4 as GALAXY.
        assertFalse(EbgLicenseUtil.isGALAXY());
    }

    @Test
    void metricsReachThePlatform() {
        Date now = new Date();
        EbgBizMetricsServiceHelper.record("ebg", "pay", "P-1", now, Map.of("bank", "A"), 2.5);
        // The stub appends every metric to RECORDED, so the last entry is the one just recorded,
        // even if other tests recorded earlier.
        assertEquals(List.of("ebg", "pay", "P-1", now, Map.of("bank", "A"), 2.5),
                BizMetricsServiceHelper.RECORDED.get(BizMetricsServiceHelper.RECORDED.size() - 1));
    }
}
