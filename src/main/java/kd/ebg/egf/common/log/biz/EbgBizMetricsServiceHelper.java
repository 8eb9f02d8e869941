/*
 * Calls a `record` method on one of two metrics helper classes through reflection, so this code
 * has no compile-time dependency on either class. `getBizMetricsClass` picks a class name from the
 * license check, loads the class once and caches it in `clazz`. `record` then looks up and invokes
 * the six-argument `record` method on every call. Lookup and invocation failures are logged
 * through `monitorError` and swallowed, so callers are not interrupted by a failed metric.
 */
package kd.ebg.egf.common.log.biz;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.license.EbgLicenseUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class EbgBizMetricsServiceHelper {

    public static EBGLogger logger = EBGLogger.getInstance().getLogger(EbgBizMetricsServiceHelper.class);

    /**
     * Cached result of the class lookup. It stays null after a failed lookup, so the next call
     * tries `Class.forName` again instead of remembering the failure.
     */
    private static Class<?> clazz;

    public static final String XH_BIZ_METRICS_SERVICE_HELPER = "kd.bos.ext.bd.metrics.BizMetricsServiceHelper";

    public static final String XK_BIZ_METRICS_SERVICE_HELPER = "kd.sys.xkbase.servicehelper.BizMetricsServiceHelper";

    public static final String METHOD_RECORD = "record";

    public static Class<?> getBizMetricsClass() {
        if (clazz == null) {
            try {
                String bizMetricsClassName = getClassName(EbgLicenseUtil.isGALAXY());
                clazz = Class.forName(bizMetricsClassName);
            } catch (Throwable e) { // NOSONAR
                clazz = null;
                String errorMsg = "fail to init BizMetricsClass";
                if (StringUtils.isNotEmpty(e.getMessage())) {
                    errorMsg += ":" + e.getMessage();
                }
                // The failure is rethrown as a service exception carrying the cause. `record`
                // catches `EBServiceException` in the same clause as the reflection errors, so a
                // failed load there ends as a log entry.
                throw EBExceiptionUtil.serviceException(errorMsg, e);
            }
        }
        return clazz;
    }

    public static String getClassName(boolean isGALAXY) {
        // Example: a GALAXY license (true) selects the `kd.sys.xkbase` helper name, and false
        // selects the `kd.bos.ext.bd` one.
        return isGALAXY ? XK_BIZ_METRICS_SERVICE_HELPER : XH_BIZ_METRICS_SERVICE_HELPER;
    }

    public static void record(String app, String form, String number, Date bizDate, Map<String, String> labels, double value) {
        try {
            Class<?> clazz = getBizMetricsClass();
            if (clazz != null) {
                // Parameter types must match exactly, including primitive `double`. A target whose
                // `record` takes `Double` or another signature raises `NoSuchMethodException`,
                // which is only logged.
                Method method = clazz.getMethod(METHOD_RECORD, String.class, String.class, String.class, Date.class, Map.class, double.class);
                method.invoke(clazz, app, form, number, bizDate, labels, value);
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | EBServiceException e) {
            String errorMsg = "fail to invoke BizMetricsServiceHelper.record";
            if (StringUtils.isNotEmpty(e.getMessage())) {
                errorMsg += ":" + e.getMessage();
            }
            logger.monitorError(errorMsg, e);
        }

    }


}
