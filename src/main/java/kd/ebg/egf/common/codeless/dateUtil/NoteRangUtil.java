/*
 * Formats and splits bill-number ranges written as two numbers joined by "-", where the string "0"
 * stands for no range, and also parses dot-separated paths. Every number passes through formatLen,
 * which sizes it to 12 characters with '0' as filler via StringFormater in GBK. The methods that
 * take an amount scale it by 100 to a long before comparing or adding it to range bounds.
 */
package kd.ebg.egf.common.codeless.dateUtil;

import java.math.BigDecimal;

import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.string.StringUtils;

// 票号范围处理
public class NoteRangUtil {

    public static String getForMatBillNoRng(String BillNoRng) {
        if (StringUtils.isEmpty(BillNoRng)) {
            return "0";
        }
        return formatLen(BillNoRng, 12);
    }

    public static String formatLen(String msgLen, int len) {
        try {
            // Any exception from StringFormater yields an empty string rather than propagating to
            // the caller.
            return StringFormater.formatLen(msgLen, len, true, '0', "GBK");
        } catch (Exception e) {

            return "";
        }
    }

    public static String getResponseNo(String BillNoRng) {
        if (StringUtils.isEmpty(BillNoRng)) {
            // Unlike getForMatBillNoRng, empty input (null or "") is returned unchanged instead of
            // "0", and "0" is kept without padding.
            return BillNoRng;
        }
        if ("0".equals(BillNoRng)) {
            return "0";
        }
        return formatLen(BillNoRng, 12);
    }

    public static String getRange(String start, String end) {
        if (StringUtils.isEmpty(start)) {
            return "0";
        }
        if (StringUtils.isEmpty(end)) {
            return "0";
        }
        // Either bound missing or equal to "0" makes the whole result "0".
        if ("0".equals(start)) {
            return "0";
        }
        if ("0".equals(end)) {
            return "0";
        }
        String formstart = formatLen(start, 12);
        String formend = formatLen(end, 12);
        return formstart + "-" + formend;
    }

    public static String getRange(BigDecimal amount, String isspilt) {
        if (StringUtils.isEmpty(isspilt)) {
            return "0";
        }
        if ("0".equals(isspilt)) {
            return "0";
        }
        // longValue truncates the fraction, so amount 12.345 gives 1234 and the range runs from
        // formatted 1 to formatted 1234.
        long range = amount.multiply(new BigDecimal(100)).longValue();
        String end = formatLen(String.valueOf(range), 12);
        String start = formatLen("1", 12);
        return start + "-" + end;
    }

    public static String getRemainRange(String rangeno, BigDecimal amount) {
        long range = amount.multiply(new BigDecimal(100)).longValue();
        // rangeno must hold a "-" with numeric text on both sides, otherwise the index access or
        // Long.parseLong throws.
        String[] split = rangeno.split("-");
        String start = split[0];
        String end = split[1];
        // Returns "0" when the scaled amount takes every number from start to end; otherwise the
        // new start is start + range and end is kept as given.
        if (range > Long.parseLong(end) - Long.parseLong(start)) {
            return "0";
        }
        long newstart = Long.parseLong(start) + range;
        return formatLen(String.valueOf(newstart), 12) + "-" + end;
    }

    public static String getTXRange(String rangeno, BigDecimal amount) {
        long range = amount.multiply(new BigDecimal(100)).longValue();
        String[] split = rangeno.split("-");
        String start = split[0];
        String end = split[1];
        if (range > Long.parseLong(end) - Long.parseLong(start) + 1) {
            return "0";
        }
        // "0" when the amount needs more numbers than the range holds; otherwise keeps the original
        // start and computes the end as start + range - 1, just before getRemainRange's new start.
        long newend = Long.parseLong(start) + range - 1;
        return start + "-" + formatLen(String.valueOf(newend), 12);
    }

    public static String check(String rangeno, String startno, String endno) {
        String[] split = rangeno.split("-");
        String start = split[0];
        String end = split[1];
        long start1 = Long.parseLong(start);
        long end1 = Long.parseLong(end);

        long startno1 = Long.parseLong(startno);
        long endno1 = Long.parseLong(endno);
        // Inclusive containment: with rangeno 1-100, startno 10 and endno 20 give 10-20, while 50
        // and 150 fall outside and return 1-100 unchanged; neither result is padded.
        if (startno1 >= start1 && endno1 <= end1) {
            return startno + "-" + endno;
        } else {
            return rangeno;
        }
    }

    //获取末级名称
    public static String getLastNode(String path) {
        if (path == null || path.trim().isEmpty()) {
            return null;
        }
        path = path.trim();
        // 处理多个连续的.
        path = path.replaceAll("\\.+", ".");
        // 去除末尾的.
        if (path.endsWith(".")) {
            path = path.substring(0, path.length() - 1);
        }

        // Runs of dots were collapsed and one trailing dot dropped, so "a..b.c." becomes "a.b.c"
        // and yields "c"; a path without dots returns itself.
        int lastDotIndex = path.lastIndexOf(".");
        if (lastDotIndex == -1) {
            return path;
        } else {
            return path.substring(lastDotIndex + 1);
        }
    }

    //获取赋值层级
    public static int getNodeCount(String path) {
        if (path == null || path.trim().isEmpty()) {
            return 0;
        }
        path = path.trim();
        // 处理多个连续的.
        path = path.replaceAll("\\.+", ".");
        // 去除末尾的.
        if (path.endsWith(".")) {
            path = path.substring(0, path.length() - 1);
        }
        // Same normalisation as getLastNode, then counts segments, so "a..b." becomes "a.b" and
        // gives 2.
        return path.split("\\.").length;
    }
}
