/*
 * Caches one Redis-backed FEPAccess per customer, account, application and bank login. getAccess
 * reads the two-level map without locking and calls the synchronized ensureExist only when an
 * entry is missing. ensureExist reads the lease count from bank login configuration and builds a
 * slash-separated node key. When the bank version's bank_share_dlock property is true, that key
 * uses the configured cluster name in place of the account id.
 */
package kd.ebg.egf.common.framework.lock.redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.ConfigurationUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.lock.AccessManager;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.lock.LeaseEnum;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKey;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 本类用来统一获取当前节点是否拿到锁
 */
public class RedisAccessManager implements AccessManager {

    /**
     * Names the configuration entry whose value stands in for the account id in shared-lock node
     * keys.
     */
    public static final String CLUSTER_NAME = "clusterName";//共享DLOCK名称

    private static RedisAccessManager instance = new RedisAccessManager();

    public static RedisAccessManager getInstance() {
        return instance;
    }

    /**
     * Maps customer_account_appID to a map of bankLoginId to access. Entries are never removed, so
     * each access lasts as long as the singleton.
     */
    private ConcurrentMap<String, Map<String, FEPAccess>> fepAccessConcurrentMap = new ConcurrentHashMap<>(16);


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
        // The unlocked check lets the common path return without taking the method lock.
        if (fepAccessConcurrentMap.containsKey(acKey)) {
            if (!fepAccessConcurrentMap.get(acKey).containsKey(bankLoginId)) {
                ensureExist(customerId, bankVersionId, bankLoginId);
            }
        } else {
            ensureExist(customerId, bankVersionId, bankLoginId);
        }
        // Once ensureExist has run, both levels hold this login, so the chained get finds it.
        return fepAccessConcurrentMap.get(acKey).get(bankLoginId);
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
        // The method lock serialises creators, and putIfAbsent plus the read-back always leaves
        // the map actually stored under acKey in hand.
        Map<String, FEPAccess> loginIdAccessMap = fepAccessConcurrentMap.getOrDefault(acKey, new ConcurrentHashMap<>(16));
        //原子putIfAbsent，实现双重检查锁定
        loginIdAccessMap = fepAccessConcurrentMap.putIfAbsent(acKey, loginIdAccessMap);
        // A null from putIfAbsent means the new map was inserted, so it is fetched again instead
        // of being used as null.
        if (loginIdAccessMap == null) {
            // 如果之前不存在，上面的putIfAbsent返回null
            loginIdAccessMap = fepAccessConcurrentMap.getOrDefault(acKey, new ConcurrentHashMap<>(16));
        }

        if (!loginIdAccessMap.containsKey(bankLoginId)) {
            BankLoginConfigKey key = new BankLoginConfigKey();
            key.setBankLoginId(bankLoginId);
            key.setBankVersionId(bankVersionId);
            key.setCustomID(customerId);
            // The bank config id is derived from the current app id through LeaseEnum.
            key.setBankConfigId(LeaseEnum.getEnumNameByID(getAppID()));
            int concurrentCount = getBankLoginLeaseNum(key);

            String accountId = RequestContext.get().getAccountId();
            // For example, c1, a1, ebg, v1 and L1 give c1/a1/ebg/v1/L1.
            String nodeKey = customerId + "/" + accountId + "/" + getAppID() + "/" + bankVersionId + "/" + bankLoginId;
            if (isShareDLOCK(bankVersionId)) {
                //共享dlock
                String clusterName = ConfigurationUtil.getString(CLUSTER_NAME);
                // Swapping in the cluster name makes all accounts under that cluster name share
                // one key, and so one lock, per login.
                nodeKey = customerId + "/" + clusterName + "/" + getAppID() + "/" + bankVersionId + "/" + bankLoginId;
            }
            // The parsed count becomes the access's permit count and is not checked for zero or
            // negative values.
            FEPAccess access = new RedisFepAccess(nodeKey, concurrentCount);

            loginIdAccessMap.put(bankLoginId, access);
        }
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
                // "2" gives 2. Text that is empty, not numeric or beyond int range falls back to
                // 1, the last through the caught parse exception.
                return Integer.parseInt(leaseNumStr);
            }
            return 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * 获取FEPAccess key
     *
     * @param customerId
     * @return
     */
    private String getFEPAccessKey(String customerId) {

        String accountId = RequestContext.get().getAccountId();
        // For example, c1, a1 and ebg_payment give c1_a1_ebg_payment, which is kept apart from
        // c1_a1_ebg.
        return customerId + "_" + accountId + "_" + getAppID();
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
                // The app id is looked up by business type number, and any failure is swallowed,
                // leaving ebg.
                DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache("aqap_business_type", "appid", filter.toArray());
                if (object != null) {
                    appid = object.getString("appid");
                }
            } catch (Exception e) {
            }
        }
        if (FEPAccessUtil.isUsePaymentChannel()) {
            // Payment-channel requests get their own map keys and node keys through this suffix.
            appid = appid + FEPAccessUtil._PAYMENT;
        }
        return appid;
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
        // Only "true", ignoring case, turns sharing on. Null or any other text leaves it off.
        return Boolean.parseBoolean(value);
    }


}
