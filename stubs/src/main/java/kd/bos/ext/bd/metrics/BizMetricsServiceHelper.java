/*
 * Stand-in for the platform's business metrics helper: each metric is kept in RECORDED and logged.
 */
package kd.bos.ext.bd.metrics;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.LoggerFactory;

public class BizMetricsServiceHelper {

    public static final List<List<Object>> RECORDED = new CopyOnWriteArrayList<>();

    public static void record(String app, String form, String number, Date bizDate, Map<String, String> labels, double value) {
        List<Object> metric = Arrays.asList(app, form, number, bizDate, labels, value);
        RECORDED.add(metric);
        LoggerFactory.getLogger(BizMetricsServiceHelper.class).info("metric {}", metric);
    }
}
