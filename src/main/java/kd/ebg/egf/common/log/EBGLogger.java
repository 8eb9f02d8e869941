/*
 * The gateway's logger over slf4j. File-log and privacy entries carry the business sequence ID and
 * the phase (type) kept in the EBContext; monitor entries are marked for monitoring.
 */
package kd.ebg.egf.common.log;

import kd.ebg.egf.common.context.EBContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBGLogger {

    /**
     * The shared instance logs under EBGLogger's own name, while getLogger returns a new wrapper
     * named after the caller's class.
     */
    private static final EBGLogger instance = new EBGLogger(LoggerFactory.getLogger(EBGLogger.class));

    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return instance;
    }

    /**
     * Uses no state of the instance it is called on and builds a new wrapper on each call.
     */
    public EBGLogger getLogger(Class<?> clazz) {
        return new EBGLogger(LoggerFactory.getLogger(clazz));
    }

    public void info(String message) {
        logger.info(message);
    }

    /**
     * Uses slf4j {} placeholders. A trailing Throwable in args is logged with its stack trace.
     */
    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    public void error(String message) {
        logger.error(message);
    }

    public void error(String message, Throwable throwable) {
        logger.error(message, throwable);
    }

    public void infoFilerLog(String message) {
        EBContext context = EBContext.getContext();
        // Reads EBContext at each call and puts its sequence ID and phase before the message:
        // sequence 123 and phase T with message sent give "[123][T] sent".
        logger.info("[{}][{}] {}", context.getLogBizSeqID(), context.getType(), message);
    }

    public void infoPrivacy(String message) {
        EBContext context = EBContext.getContext();
        // Uses the same prefix as infoFilerLog plus a [privacy] tag, so these entries can be found
        // by text.
        logger.info("[{}][{}][privacy] {}", context.getLogBizSeqID(), context.getType(), message);
    }

    public void monitorInfo(String message) {
        logger.info("[monitor] {}", message);
    }

    public void monitorError(String message, Throwable throwable) {
        // The message is joined by concatenation, not used as a {} pattern, so any braces in it
        // print as they are.
        logger.error("[monitor] " + message, throwable);
    }
}
