/*
 * Entry points that lock and release a bank login's FEPAccess, plus helpers for payment detection,
 * priority values and on/off properties. access picks the lock backend, ZooKeeper-based when the
 * config URL type is zookeeper and Redis otherwise, then locks before returning. Callers must pass
 * the result to release, which also resets the MDC business tag.
 */
package kd.ebg.egf.common.framework.lock;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

import kd.bos.config.client.ConfigUrlType;
import kd.bos.config.client.util.ConfigUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.BizTypeEnum;
import kd.ebg.egf.common.framework.lock.redis.RedisAccessManager;
import kd.ebg.egf.common.framework.lock.redis.RedisFepAccess;
import kd.ebg.egf.common.utils.file.PropertiesUtils;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.slf4j.MDC;

/**
 * FEP的UTIL
 */
public class FEPAccessUtil {

    private static final String BASE_TIME = "2099-01-01 00:00:00.000";
    public static final String _PAYMENT = "_payment";

    public static FEPAccess access(String bankVersionId, String bankLoginId) {
        // In unit tests a fresh mock access is returned without calling lock.
        if (EBContext.getContext().isUnitTest()) {
            //测试环境专用
            return new RedisFepAccess("mock", 1);
        }
        // Tags log context as bank business until release switches it back.
        MDC.put("bussiness_type", "bussiness_bank");
        String customId = EBContext.getContext().getCustomID();
        AccessManager accessManager;
        //zookeeper环境使用分布式方式获取锁，否则redis方式获取锁
        if (ConfigUtils.getConfigUrlTypeEnum() == ConfigUrlType.zookeeper) {
            // The distributed manager is used only for ZooKeeper configuration; every other type
            // goes to Redis.
            accessManager = DistributedAccessManager.getInstance();
        } else {
            accessManager = RedisAccessManager.getInstance();
        }
        FEPAccess access = accessManager.getAccess(customId, bankVersionId, bankLoginId);
        // The access comes back already locked, so every successful call needs a matching release.
        access.lock();
        return access;
    }


    private static boolean isRemoveZookeeper() {
        String value = PropertiesUtils.getValue("isRomveZK");
        // True only when the property reads "true", ignoring case.
        return Boolean.parseBoolean(value);
    }

    public static void release(FEPAccess access) {
        try {
            MDC.put("bussiness_type", "bussiness_bank");
            if (Objects.nonNull(access)) {
                // A null access is tolerated and nothing is released.
                access.release();
            }
        } finally {
            // The finally block resets the tag even if release throws.
            MDC.put("bussiness_type", "bussiness_process");
        }
    }

    /**
     * 处理优先级的方法
     *
     * @param integer
     * @return 返回处理后的优先级
     */
    public static double getPriority(int integer) {
        LocalDateTime end = LocalDateTime.parse(BASE_TIME,
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
        long difference = ChronoUnit.MILLIS.between(LocalDateTime.now(), end);
        // The digits after the point are the milliseconds left until BASE_TIME. For example,
        // priority 3 with 1000 ms left parses "3.1000" to 3.1, so the integer part dominates the
        // value.
        return Double.parseDouble(integer + "." + difference);
    }


    /**
     * 判断是否是支付请求
     *
     * @param bizType
     * @return
     */
    public static boolean isPayRequest(String bizType) {
        // Only the exact strings pay and overseaPay count, and null gives false.
        if (StrUtil.equals("pay", bizType) || StrUtil.equals("overseaPay", bizType)) {
            return true;
        }
        return false;
    }

    /**
     * 传入一个小数，返回截取过后的小数
     *
     * @param n
     * @return
     */
    private static double extractDecimal(double n) {
        String num = String.valueOf(n);
        // Keeps the digits from the point onward. For example, 12.345 becomes "0.345" and parses
        // to 0.345.
        String part = "0" + num.substring(num.indexOf("."));
        return Double.parseDouble(part);
    }

    /**
     * 支付业务是否使用支付通道
     *
     * @return
     */
    public static boolean isUsePaymentChannel() {
        EBContext context = EBContext.getContext();
        String bizName = context.getBizName();
        // Only the pay, link-pay and oversea-pay business names can use the payment channel.
        boolean isPay = BizTypeEnum.PAY.getName().equals(bizName) ||
                BizTypeEnum.LINK_PAY.getName().equals(bizName) ||
                BizTypeEnum.OVERSEA_PAY.getName().equals(bizName);
        if (isPay) {
            // The channel flag defaults to off when no property record exists.
            return FEPAccessUtil.getValueAsBoolean("bank_payment_channel", false);
        }
        return false;
    }

    /**
     * 根据字段获取为true或为false
     *
     * @param attrKey
     * @param defaultValue
     * @return
     */
    public static boolean getValueAsBoolean(String attrKey, boolean defaultValue) {
        boolean result = defaultValue;
        String objectId = "common_business";
        String selectFields = "attr_value";
        QFilter filter = QFilter.of("object_id=?  and attr_key=?", objectId, attrKey);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("aqap_object_properties", selectFields, filter.toArray());
        if (dynamicObject != null) {
            // Only "on", ignoring case, is true. A present record with any other value gives false
            // even if the default was true.
            result = "on".equalsIgnoreCase(dynamicObject.getString("attr_value"));
        }
        return result;
    }


}
