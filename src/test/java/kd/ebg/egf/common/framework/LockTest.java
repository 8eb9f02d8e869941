/*
 * Checks how FEPAccessUtil hands out exclusive access to a bank login. Each test takes accesses on
 * pool threads, treats a 300 ms timeout as still blocked, and releases a holder to show the waiter
 * then gets through. The number of holders per login comes from a stored EBG_LEASE_NUM value and
 * the holder type from the configUrlType property. Stored object properties decide whether
 * accounts share a lock and whether payment is kept apart from other business.
 */
package kd.ebg.egf.common.framework;

import static kd.ebg.egf.common.TestData.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kd.bos.context.RequestContext;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.lock.redis.RedisFepAccess;

import org.junit.jupiter.api.Test;

class LockTest {

    private final ExecutorService threads = Executors.newCachedThreadPool();

    /**
     * Takes the access in a thread of its own, as the given account and business.
     */
    private CompletableFuture<FEPAccess> access(String account, String bizName, String login) {
        // The contexts are filled inside the task, on the pool thread that then calls access, so
        // each access carries its own account and business. Logins starting with "shared" use
        // "shared-version", which matches the object_id stored in
        // sharedLockJoinsTheAccountsOfACluster.
        return CompletableFuture.supplyAsync(() -> {
            RequestContext.get().setAccountId(account);
            RequestContext.get().setTenantId("tenant");
            EBContext.getContext().setCustomID("customer");
            EBContext.getContext().setBizName(bizName);
            return FEPAccessUtil.access(login.startsWith("shared") ? "shared-version" : "version", login);
        }, threads);
    }

    private static FEPAccess held(CompletableFuture<FEPAccess> access) throws Exception {
        // Five seconds is ample for a free access, so a lock that never frees fails the test with
        // a TimeoutException.
        return access.get(5, TimeUnit.SECONDS);
    }

    private static void assertWaits(CompletableFuture<FEPAccess> access) {
        // The future keeps running, so once the holder is released it completes and a later held
        // call returns it.
        assertThrows(TimeoutException.class, () -> access.get(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void leaseCountLimitsTheHoldersOfALogin() throws Exception {
        // Sets a lease count of 2 for this customer, version and login: two holders get through
        // and the third waits until one of them releases.
        store("aqap_bank_login_config", Map.of("custom_id", "customer", "bank_version", "version",
                "bank_login", "two-leases", "config_id", "EBG_LEASE_NUM", "config_value", "2"));
        FEPAccess first = held(access("a1", "query", "two-leases"));
        assertInstanceOf(RedisFepAccess.class, first);
        held(access("a1", "query", "two-leases"));
        CompletableFuture<FEPAccess> third = access("a1", "query", "two-leases");
        assertWaits(third);
        FEPAccessUtil.release(first);
        held(third);

        // "one-lease" has no stored count, so one holder blocks the next, while a different login
        // on the same account is not blocked.
        FEPAccess only = held(access("a1", "query", "one-lease"));
        CompletableFuture<FEPAccess> second = access("a1", "query", "one-lease");
        assertWaits(second);
        held(access("a1", "query", "other-login"));
        FEPAccessUtil.release(only);
        held(second);
    }

    @Test
    void zookeeperConfigUsesTheDistributedManager() throws Exception {
        // With this property the access returned is not the Redis one, yet it still excludes a
        // second holder of the same login. Clearing the property in finally keeps the other tests
        // on the default path.
        System.setProperty("configUrlType", "zookeeper");
        try {
            FEPAccess access = held(access("a1", "query", "zk-login"));
            assertFalse(access instanceof RedisFepAccess);
            CompletableFuture<FEPAccess> second = access("a1", "query", "zk-login");
            assertWaits(second);
            FEPAccessUtil.release(access);
            held(second);
        } finally {
            System.clearProperty("configUrlType");
        }
    }

    @Test
    void sharedLockJoinsTheAccountsOfACluster() throws Exception {
        System.setProperty("clusterName", "cluster");
        // custom_id matches the tenant set in access and object_id matches the shared version.
        // With clusterName set, account a2 then waits on a1's hold of the same login.
        store("aqap_object_properties", Map.of("custom_id", "tenant", "object_name", "BANK_BUSINESS",
                "object_id", "shared-version", "attr_key", "bank_share_dlock", "attr_value", "true"));
        try {
            FEPAccess first = held(access("a1", "query", "shared-login"));
            CompletableFuture<FEPAccess> otherAccount = access("a2", "query", "shared-login");
            assertWaits(otherAccount);
            FEPAccessUtil.release(first);
            held(otherAccount);
        } finally {
            System.clearProperty("clusterName");
        }
    }

    @Test
    void accountsDoNotShareALockByDefault() throws Exception {
        // Without the shared flag each account gets its own lock, so neither call waits.
        held(access("a1", "query", "own-login"));
        held(access("a2", "query", "own-login"));
    }

    @Test
    void paymentChannelKeepsPayApartFromOtherBusiness() throws Exception {
        EBContext.getContext().setBizName("pay");
        // The channel flag counts only for pay business, and only once common_business sets
        // bank_payment_channel to ON. Query business stays off it even then.
        assertFalse(FEPAccessUtil.isUsePaymentChannel());
        store("aqap_object_properties", Map.of("object_id", "common_business", "attr_key", "bank_payment_channel", "attr_value", "ON"));
        assertTrue(FEPAccessUtil.isUsePaymentChannel());
        EBContext.getContext().setBizName("query");
        assertFalse(FEPAccessUtil.isUsePaymentChannel());

        // The query holder is never released, yet pay still gets through, so pay takes a separate
        // lock. overseaPay then waits on pay, so the two share the payment channel.
        held(access("a1", "query", "channel-login"));
        FEPAccess pay = held(access("a1", "pay", "channel-login"));
        CompletableFuture<FEPAccess> overseaPay = access("a1", "overseaPay", "channel-login");
        assertWaits(overseaPay);
        FEPAccessUtil.release(pay);
        held(overseaPay);
    }

    @Test
    void helpers() {
        store("aqap_object_properties", Map.of("object_id", "common_business", "attr_key", "flag-true", "attr_value", "true"));
        assertFalse(FEPAccessUtil.getValueAsBoolean("flag-true", true));
        // A missing record falls back to the default argument.
        assertTrue(FEPAccessUtil.getValueAsBoolean("no-record", true));
        assertFalse(FEPAccessUtil.getValueAsBoolean("no-record", false));
        assertTrue(FEPAccessUtil.isPayRequest("overseaPay"));
        assertFalse(FEPAccessUtil.isPayRequest("linkPay"));
        assertFalse(FEPAccessUtil.isPayRequest(null));
        // The integer part is the level passed in, plus a positive fraction.
        double priority = FEPAccessUtil.getPriority(3);
        assertEquals(3, (int) priority);
        assertTrue(priority > 3);
    }
}
