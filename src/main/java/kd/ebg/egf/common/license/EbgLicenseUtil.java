/*
 * Decides whether a bank-enterprise request may proceed under the tenant's license, returning null
 * to allow it or a localized message giving the refusal reason. checkLicenseValid skips every
 * check in the test environment, then takes the old-license path when a license file is stored for
 * the customer and the new platform path otherwise; checkLicenseValidForNote runs the new-path
 * steps for electronic commercial bills. Each path checks total count, expiry and over-allocation,
 * passes if the module is already recorded for the bank version, and otherwise takes one unit by
 * saving a LicenseDetail under a distributed lock.
 */
package kd.ebg.egf.common.license;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.license.api.ILicenseService;
import kd.bos.service.ServiceFactory;
import kd.bos.url.UrlService;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.license.LicenseDetailService;
import kd.ebg.egf.common.license.old.OldLicenseCache;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.license.LicenseDetail;
import kd.ebg.egf.common.model.license.LicenseFile;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.repository.license.LicenseFileRepository;

public class EbgLicenseUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(EbgLicenseUtil.class);

    public static final String LICENSE_EBG_GROUP_ID = "523";
    public static final String LICENSE_EBG_NOTE_GROUP_ID = "522";
    public static final String LICENSE_EBG_GROUP_ID_XK_KIT = "2050115096541137920";
    public static final String LICENSE_EBG_GROUP_ID_XK_ULTRA = "2396400658770074624";
    public static final String LICENSE_EBG_NOTE_GROUP_ID_XK_KIT = "2459242399508303874";

    /**
     * Loaded once during class initialisation and reused by checkNewLicense, whereas the note
     * message is loaded again on every call.
     */
    private static final String LICENSE_COUNT_ZERO = getLICENSE_COUNT_ZERO();

    private static String getLICENSE_COUNT_ZERO() {
        return ResManager.loadKDString("检测到平台返回的银企服务分组数量为0，请确认是否有对应许可。",
                        "EbgLicenseUtil_0", "ebg-egf-common");
    }

    public static String getLicenseCountZeroForNote() {
        return ResManager.loadKDString("检测到平台返回的银企电子商业汇票接口分组数量为0，请确认是否有对应许可。",
                        "EbgLicenseUtil_9", "ebg-egf-common");
    }

    public static boolean isTestEnv() {
        // Returns true only when the domain context URL contains one of two fixed host:port
        // prefixes; the same host on any other port counts as a normal environment.
        String clientUrl = UrlService.getDomainContextUrl();
        if (clientUrl.contains("https://feature.vendor.example:1024")) {
            return true;
        }
        if (clientUrl.contains("https://feature.vendor.example:2019")) {
            return true;
        }
        return false;
    }


    /**
     * Behaves like the four-argument overload with isNeedCheckBrLicense false, so on the new path
     * balance reconciliation requests pass without using a license; the old path ignores the flag.
     */
    public static String checkLicenseValid(String customId, String subBizType, String bankLoginId) {
        if (isTestEnv()) {
            return null;
        } else {
            LicenseFileRepository licenseFileRepository = LicenseFileRepository.getInstance();
            LicenseFile licenseFile = licenseFileRepository.findByCustomId(customId);
            if (licenseFile != null) {
                return checkOldLicense(customId, subBizType, bankLoginId);
            }
            return checkNewLicense(customId, subBizType, bankLoginId, false);
        }
    }

    public static String checkLicenseValid(String customId, String subBizType, String bankLoginId, boolean isNeedCheckBrLicense) {
        if (isTestEnv()) {
            return null;
        } else {
            LicenseFileRepository licenseFileRepository = LicenseFileRepository.getInstance();
            LicenseFile licenseFile = licenseFileRepository.findByCustomId(customId);
            if (licenseFile != null) {
                return checkOldLicense(customId, subBizType, bankLoginId);
            }
            return checkNewLicense(customId, subBizType, bankLoginId, isNeedCheckBrLicense);
        }
    }

    /**
     * The checks run in a fixed order: total count, expiry, unsupported modules, over-allocation,
     * existing allocation, remaining count. The first check that fails returns its message, and
     * null means allowed.
     */
    private static String checkOldLicense(String customId, String subBizType, String bankLoginId) {

        TenantInfo tenant = OldLicenseCache.getTenant();
        // 检查总许可数
        int totalLicenseCount = tenant.getTotalLicenseCount();
        if (totalLicenseCount == 0) {
            return ResManager.loadKDString("检测到4.0银企云分组数量为0，请确认许可上传后重试。",
                            "EbgLicenseUtil_1", "ebg-egf-common");
        }
        // 检查截止时间
        String expiredDate = tenant.getExpiredDate();

        // Parses expiredDate as yyyy-MM-dd HH:mm:ss and compares by day only, so the license still
        // passes on its expiry day and fails from the next day; a string in any other format
        // throws DateTimeParseException.
        if (LocalDate.now().compareTo(LocalDateTime.parse(expiredDate, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).toLocalDate()) > 0) {
            return ResManager.loadKDString("银企云4.0许可已过期,请重新上传。",
                            "EbgLicenseUtil_2", "ebg-egf-common");
        }

        //识别是哪个模块,然后检查对应的模块许可
        EbgLicenseModuleEnum ebgLicenseModuleEnum = getEbgLicenseModuleEnum(subBizType);
        // Balance reconciliation and domestic foreign-currency payment are refused outright on
        // this path, whatever the counts are.
        if (EbgLicenseModuleEnum.BR.getModuleCode().equalsIgnoreCase(ebgLicenseModuleEnum.getModuleCode())) {
            return ResManager.loadKDString("银企4.0许可不支持余额对账功能，请使用银企云5.0及以上版本许可。",
                            "EbgLicenseUtil_13", "ebg-egf-common");
        }
        if (EbgLicenseModuleEnum.CCY_PAY.getModuleCode().equalsIgnoreCase(ebgLicenseModuleEnum.getModuleCode())) {
            return ResManager.loadKDString("银企4.0许可不支持中资银行外币支付功能，请使用银企云5.0及以上版本许可。",
                            "EbgLicenseUtil_14", "ebg-egf-common");
        }

        String moduleName = ebgLicenseModuleEnum.getModuleName();
        String moduleCode = ebgLicenseModuleEnum.getModuleCode();


        //检查累计申请许可数是否大于已占用许可
        int unusedLicenseCount = tenant.getUnusedLicenseCount();
        // A negative unused count means more allocations exist than the tenant owns, so even
        // modules already recorded are refused here.
        if (unusedLicenseCount < 0) {
            return ResManager.loadKDString("银企接口4.0许可分组数量小于已占用许可数量，无法进行当前业务，请在银企云4.0许可信息中查看详情。",
                            "EbgLicenseUtil_3", "ebg-egf-common");
        }

        //如果未占用,则需要检查许可是否足够,如果足够,则放行并保存占用关系
        LicenseDetailService licenseDetailService = LicenseDetailService.getInstance();
        EBContext context = EBContext.getContext();
        String bankVersionID = context.getBankVersionID();
        boolean moduleExist = licenseDetailService.isModuleExist(moduleCode, bankVersionID, customId);
        // A module already recorded for this customer and bank version uses nothing more, so
        // repeated calls for the same bank stop here.
        if (moduleExist) {
            return null;
        }

        // Example: an unused count of 0 passes the negative check above, but with the module not
        // yet recorded it is refused here; an unused count of 3 leads to one unit being saved.
        if (tenant.getUnusedLicenseCount() < 1) {
            return ResManager.loadKDString("银企接口许可数量不足，无法进行当前业务，请在银企云4.0许可信息中查看详情。",
                    "EbgLicenseUtil_4", "ebg-egf-common");
        } else {
            saveLicenseDetail(customId, bankLoginId, bankVersionID, moduleName, moduleCode, licenseDetailService);
        }
        return null;
    }

    /**
     * Builds eb_<customID>_<bankVersionID>_<PAY code> from the current context. The module part is
     * always PAY, so every module for one customer and bank version shares the same lock.
     */
    private static String getCacheKey() {
        EBContext context = EBContext.getContext();
        String customID = context.getCustomID();
        String bankVersionID = context.getBankVersionID();
        return "eb_" + customID + "_" + bankVersionID + "_" + EbgLicenseModuleEnum.PAY.getModuleCode();
    }

    private static String checkNewLicense(String customId, String subBizType, String bankLoginId, boolean isNeedCheckBrLicense) {
        //识别是哪个模块,然后检查对应的模块许可
        EbgLicenseModuleEnum ebgLicenseModuleEnum = getEbgLicenseModuleEnum(subBizType);
        // When the flag is false, balance reconciliation returns before any check, including total
        // count and expiry.
        if (!isNeedCheckBrLicense && ebgLicenseModuleEnum.getModuleCode().equalsIgnoreCase(EbgLicenseModuleEnum.BR.getModuleCode())) {
            return null;
        }

        // Tenant figures come from LicenseCache here, while the old path reads OldLicenseCache.
        TenantInfo tenant = LicenseCache.getTenant();
        // 检查总许可数
        int totalLicenseCount = tenant.getTotalLicenseCount();
        if (totalLicenseCount == 0) {
            return LICENSE_COUNT_ZERO;
        }
        // 检查截止时间
        LocalDateTime deadline = tenant.getDeadline();
        // Day-level comparison, so the license still passes on the deadline's own day.
        if (LocalDate.now().compareTo(deadline.toLocalDate()) > 0) {
            return ResManager.loadKDString("检测到平台返回的银企服务分组许可已过期,请重新上传后再次同步许可。",
                    "EbgLicenseUtil_6", "ebg-egf-common");
        }

        //检查累计申请许可数是否大于已占用许可
        int unusedLicenseCount = tenant.getUnusedLicenseCount();
        if (unusedLicenseCount < 0) {
            return ResManager.loadKDString("银企接口的许可分组数量小于已占用许可数量，无法进行当前业务，请在许可信息中查看详情。",
                    "EbgLicenseUtil_7", "ebg-egf-common");
        }
        String moduleName = ebgLicenseModuleEnum.getModuleName();
        String moduleCode = ebgLicenseModuleEnum.getModuleCode();

        LicenseDetailService licenseDetailService = LicenseDetailService.getInstance();
        EBContext context = EBContext.getContext();
        String bankVersionID = context.getBankVersionID();

        boolean moduleExist = licenseDetailService.isModuleExist(moduleCode, bankVersionID, customId);
        if (moduleExist) {
            return null;
        }

        // Re-reads the unused count from the tenant; at 0 the request is refused, and at 1 or more
        // one unit is recorded for this module.
        if (tenant.getUnusedLicenseCount() < 1) {
            return ResManager.loadKDString("银企接口许可数量不足，无法进行当前业务，请在许可信息中查看详情。",
                    "EbgLicenseUtil_8", "ebg-egf-common");
        } else {
            saveLicenseDetail(customId, bankLoginId, bankVersionID, moduleName, moduleCode, licenseDetailService);
        }
        return null;
    }

    /**
     * Records that this module holds one license unit for the customer and bank version, with the
     * current request user stored as creator.
     */
    private static void saveLicenseDetail(String customId, String bankLoginId, String bankVersionID, String moduleName,
                                          String moduleCode, LicenseDetailService licenseDetailService) {
        logger.info("银行:{}，还未占用许可，准备扣减", bankVersionID);
        LicenseDetail licenseDetail = new LicenseDetail();
        licenseDetail.setCustomId(customId);
        licenseDetail.setModuleName(moduleName);
        licenseDetail.setModuleCode(moduleCode);
        licenseDetail.setBankLoginId(bankLoginId);
        licenseDetail.setBankVersion(bankVersionID);
        String userId = RequestContext.get().getUserId();
        licenseDetail.setCreatorid(userId);

        // 加锁防止重复占用
        DLock lock = DLock.create(getCacheKey(), ResManager.loadKDString("许可保存分布式锁", "EbgLicenseUtil_5", "ebg-egf-common"));
        try {
            // Only the thread that obtains the lock writes the record. If tryLock returns false
            // nothing is saved and the method returns normally, and save exceptions are logged
            // rather than thrown, so the calling check still returns null.
            if (lock.tryLock()) {
                logger.info("线程:{}成功获取锁，开始保存许可占用", Thread.currentThread().getName());
                licenseDetailService.saveLicenseInfo(licenseDetail);
            }
        } catch (Exception e) {
            logger.error("许可占用保存失败", e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Maps subBizType case-insensitively to a module: receipt to RECEIPT, the five
     * balance-reconciliation names to BR, and the overseas-pay names to CCY_PAY unless the bank
     * version is foreign. Everything else, null included, maps to PAY.
     */
    private static EbgLicenseModuleEnum getEbgLicenseModuleEnum(String subBizType) {
        EbgLicenseModuleEnum ebgLicenseModuleEnum = EbgLicenseModuleEnum.PAY;
        if ("receipt".equalsIgnoreCase(subBizType)) {
            // 银行回单
            ebgLicenseModuleEnum = EbgLicenseModuleEnum.RECEIPT;
        } else if ("balanceStatement".equalsIgnoreCase(subBizType)
                || "balanceReconciliation".equalsIgnoreCase(subBizType)
                || "balanceReconciliate".equalsIgnoreCase(subBizType)
                || "balanceReconciliationQuery".equalsIgnoreCase(subBizType)
                || "queryBalanceReconciliation".equalsIgnoreCase(subBizType)) {
            // 余额对账
            ebgLicenseModuleEnum = EbgLicenseModuleEnum.BR;
        } else if ("overseaPay".equalsIgnoreCase(subBizType)
                || "queryOverseaPay".equalsIgnoreCase(subBizType)) {
            // 非境外银行的境外支付使用外币支付许可，境外银行仍按普通支付处理
            boolean foreignBank = BankVersionRepository.getInstance().isForeignBank(EBContext.getContext().getBankVersionID());
            if (!foreignBank) {
                ebgLicenseModuleEnum = EbgLicenseModuleEnum.CCY_PAY;
            }
        }
        return ebgLicenseModuleEnum;
    }


    /**
     * 电子商业汇票服务许可校验
     */
    public static String checkLicenseValidForNote(String customId, String bankLoginId) {
        // There is no old-license branch here; the note group always comes from
        // LicenseCache.getTenantForNote.
        if (isTestEnv()) {
            return null;
        }

        // 获取电子商业汇票许可信息
        TenantInfo tenant = LicenseCache.getTenantForNote();

        // 检查总许可数
        int totalLicenseCount = tenant.getTotalLicenseCount();
        if (totalLicenseCount == 0) {
            return getLicenseCountZeroForNote();
        }

        // 检查有效期
        LocalDateTime deadline = tenant.getDeadline();
        if (LocalDate.now().compareTo(deadline.toLocalDate()) > 0) {
            return ResManager.loadKDString("检测到平台返回的银企电子商业汇票接口许可已过期,请重新上传后再重试。",
                    "EbgLicenseUtil_10", "ebg-egf-common");
        }

        //检查累计申请许可数是否大于已占用许可
        int unusedLicenseCount = tenant.getUnusedLicenseCount();
        if (unusedLicenseCount < 0) {
            return ResManager.loadKDString("银企的电子商业汇票接口的许可分组数量小于已占用许可数量，无法进行当前业务，请在许可信息中查看详情。",
                    "EbgLicenseUtil_11", "ebg-egf-common");
        }

        EBContext context = EBContext.getContext();
        String bankVersionID = context.getBankVersionID();

        LicenseDetailService licenseDetailService = LicenseDetailService.getInstance();
        // Note allocations are tracked under the NOTE module code, separately from the PAY,
        // RECEIPT and BR records for the same bank version.
        boolean moduleExist = licenseDetailService.isModuleExist(EbgLicenseModuleEnum.NOTE.getModuleCode(), bankVersionID, customId);
        if (moduleExist) {
            return null;
        }

        // 检查是否有剩余许可可用
        if (tenant.getUnusedLicenseCount() < 1) {
            return ResManager.loadKDString("银企的电子商业汇票接口许可数量不足，无法进行当前业务，请在许可信息中查看详情。",
                    "EbgLicenseUtil_12", "ebg-egf-common");
        }

        // Uses the same customer and bank-version lock key as payment allocations, since
        // getCacheKey ignores the module.
        saveLicenseDetail(customId, bankLoginId, bankVersionID,
                EbgLicenseModuleEnum.NOTE.getModuleName(), EbgLicenseModuleEnum.NOTE.getModuleCode(),
                licenseDetailService);
        return null;
    }

    public static boolean isGALAXY() {
        // 4: GALAXY 星环版
        ILicenseService service = (ILicenseService) ServiceFactory.getService(ILicenseService.class);
        // The mode is read from the platform license service on every call, with no caching.
        int modeType = service.getModeType();
        return modeType == 4;
    }

}
