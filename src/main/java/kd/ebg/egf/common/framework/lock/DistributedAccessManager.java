/*
 * Keeps one FEPAccess per customer, account, application and bank login, built on
 * DistributedFepAccess, so repeated lock requests for the same bank login reuse one object.
 * getAccess checks the two-level map without locking and falls back to the synchronized
 * ensureExist, which creates the inner map and the login's entry at most once. Each new access
 * gets a node key and a permit count. The count comes from bank login configuration, and the key
 * uses the configured cluster name instead of the account id when the bank version's shared-lock
 * property is set.
 */
package kd.ebg.egf.common.framework.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.ConfigurationUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKey;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 本类用来统一获取当前节点是否拿到锁
 */
public class DistributedAccessManager implements AccessManager {


    /**
     * Configuration key whose value replaces the account id in the node key when a bank version
     * shares its lock.
     */
    public static final String CLUSTER_NAME = "clusterName";//共享DLOCK名称

    /**
     * The outer key is customer_account_appID from getFEPAccessKey and the inner key is
     * bankLoginId. Nothing here removes entries, so each access lives as long as the singleton.
     */
    private ConcurrentMap<String, Map<String, FEPAccess>> fepAccessConcurrentMap = new ConcurrentHashMap<>(16);

    private static DistributedAccessManager instance = new DistributedAccessManager();

    public static DistributedAccessManager getInstance() {
        return instance;
    }

    /**
     * 保证所有的FEPAccess对象存在
     *
     * @param customerId
     * @param bankVersionId
     * @param bankLoginId
     */
    private synchronized void ensureExist(String customerId, String bankVersionId, String bankLoginId) {
        String acKey = getFEPAccessKey(customerId);
        // The lookup, putIfAbsent and second lookup together leave loginIdAccessMap pointing at
        // whatever map is stored under acKey, new or existing. The method lock keeps the
        // containsKey-then-put below from creating two accesses for one login.
        Map<String, FEPAccess> loginIdAccessMap = fepAccessConcurrentMap.getOrDefault(acKey, new ConcurrentHashMap<>(16));
        //原子putIfAbsent，实现双重检查锁定
        loginIdAccessMap = fepAccessConcurrentMap.putIfAbsent(acKey, loginIdAccessMap);
        // putIfAbsent returns null when the fresh map was the one inserted, so it is read back
        // rather than used as null.
        if (loginIdAccessMap == null) {
            // 如果之前不存在，上面的putIfAbsent返回null
            loginIdAccessMap = fepAccessConcurrentMap.getOrDefault(acKey, new ConcurrentHashMap<>(16));
        }

        if (!loginIdAccessMap.containsKey(bankLoginId)) {
            BankLoginConfigKey key = new BankLoginConfigKey();
            key.setBankLoginId(bankLoginId);
            key.setBankVersionId(bankVersionId);
            key.setCustomID(customerId);
            // getAppID runs again here and in each node key, and every call repeats its cache
            // lookup.
            key.setBankConfigId(LeaseEnum.getEnumNameByID(getAppID()));
            int concurrentCount = getBankLoginLeaseNum(key);

            String accountId = RequestContext.get().getAccountId();
            // For example, customer c1, account a1, app ebg, version v1 and login L1 give
            // c1/a1/ebg/v1/L1.
            String nodeKey = customerId + "/" + accountId + "/" + getAppID() + "/" + bankVersionId + "/" + bankLoginId;
            if (isShareDLOCK(bankVersionId)) {
                //共享dlock
                String clusterName = ConfigurationUtil.getString(CLUSTER_NAME);
                // With the cluster name in place of the account, every account under the same
                // cluster name builds the same key for this login and contends for one lock.
                nodeKey = customerId + "/" + clusterName + "/" + getAppID() + "/" + bankVersionId + "/" + bankLoginId;
            }
            FEPAccess access = new DistributedFepAccess(nodeKey, concurrentCount);

            loginIdAccessMap.put(bankLoginId, access);
        }
    }


    /**
     * 获取appID
     *
     * @return
     */
    private String getAppID() {
        String appid = "ebg";
        EBContext context = EBContext.getContext();
        if (context != null) {
            String businessType = context.getBizName();
            QFilter filter = QFilter.of("number=?", businessType);
            try {
                // Any lookup failure is swallowed and leaves appid at its default of ebg.
                DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache("aqap_business_type", "appid", filter.toArray());
                if (object != null) {
                    appid = object.getString("appid");
                }
            } catch (Exception e) {
            }
        }
        if (FEPAccessUtil.isUsePaymentChannel()) {
            // The suffix gives payment-channel requests map keys and node keys separate from other
            // business of the same customer.
            appid = appid + FEPAccessUtil._PAYMENT;
        }
        return appid;
    }

    /**
     * 获取银企参数指定的租约数，没有设置默认为1
     *
     * @param key
     * @return
     */
    private int getBankLoginLeaseNum(BankLoginConfigKey key) {
        try {
            String leaseNumStr = BankLoginConfigService.getInstance().getBankLoginConfigValue(key);
            if (StringUtils.isNotEmpty(leaseNumStr) && StringUtils.isNumeric(leaseNumStr)) {
                // A value of "3" allows three leases. A numeric value too large for int makes
                // parseInt throw, and the catch below turns that into 1.
                return Integer.parseInt(leaseNumStr);
            }
            return 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * 获取当前是否拿到锁
     *
     * @param customerId
     * @param bankVersionId
     * @param bankLoginId
     * @return
     */
    @Override
    public FEPAccess getAccess(String customerId, String bankVersionId, String bankLoginId) {
        String acKey = getFEPAccessKey(customerId);
        // This fast path skips the lock once the login's entry exists.
        if (fepAccessConcurrentMap.containsKey(acKey)) {
            if (!fepAccessConcurrentMap.get(acKey).containsKey(bankLoginId)) {
                ensureExist(customerId, bankVersionId, bankLoginId);
            }
        } else {
            ensureExist(customerId, bankVersionId, bankLoginId);
        }
        // After ensureExist both map levels hold this login, so the chained get does not hit a
        // missing inner map.
        return fepAccessConcurrentMap.get(acKey).get(bankLoginId);
    }

    /**
     * 获取FEPAccess key
     *
     * @param customerId
     * @return
     */
    public String getFEPAccessKey(String customerId) {

        String accountId = RequestContext.get().getAccountId();
        StringBuilder sb = new StringBuilder();
        // For example, customer c1, account a1 and app ebg give c1_a1_ebg.
        sb.append(customerId).append('_').append(accountId).append('_').append(getAppID());
        return sb.toString();
    }

    /**
     * 根据取决银企参数，了解本次银企客户是否要使用共享dlock
     *
     * @param bankVersionId
     * @return
     */
    private boolean isShareDLOCK(String bankVersionId) {
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setCustomID(RequestContext.get().getTenantId());
        key.setAttrKey("bank_share_dlock");
        key.setObjectID(bankVersionId);
        key.setObjectName("BANK_BUSINESS");
        String value = ObjectPropertyService.getInstance().getPropertyValue(key);
        // parseBoolean is true only for "true" in any case, so a missing or other value means no
        // sharing.
        return Boolean.parseBoolean(value);
    }


}
