/*
 * The current customer's licence figures from the platform's licence service: the licences of the
 * gateway's licence groups (the note groups for electronic commercial bills), the latest expiry as
 * the deadline, and as unused what the customer's licence details have not taken yet.
 */
package kd.ebg.egf.common.license;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.license.api.ILicenseService;
import kd.bos.service.ServiceFactory;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.license.LicenseDetailService;

public class LicenseCache {

    public static TenantInfo getTenant() {
        return getTenant(false, EbgLicenseUtil.isGALAXY()
                ? new String[]{EbgLicenseUtil.LICENSE_EBG_GROUP_ID_XK_KIT, EbgLicenseUtil.LICENSE_EBG_GROUP_ID_XK_ULTRA}
                : new String[]{EbgLicenseUtil.LICENSE_EBG_GROUP_ID});
    }

    public static TenantInfo getTenantForNote() {
        return getTenant(true, EbgLicenseUtil.isGALAXY()
                ? new String[]{EbgLicenseUtil.LICENSE_EBG_NOTE_GROUP_ID_XK_KIT}
                : new String[]{EbgLicenseUtil.LICENSE_EBG_NOTE_GROUP_ID});
    }

    private static TenantInfo getTenant(boolean note, String[] groupIds) {
        ILicenseService service = (ILicenseService) ServiceFactory.getService(ILicenseService.class);
        int total = 0;
        Date expireDate = null;
        for (String groupId : groupIds) {
            total += service.getLicenseCount(groupId);
            Date groupExpireDate = service.getExpireDate(groupId);
            if (groupExpireDate != null && (expireDate == null || groupExpireDate.after(expireDate))) {
                expireDate = groupExpireDate;
            }
        }
        TenantInfo tenant = new TenantInfo();
        tenant.setTotalLicenseCount(total);
        tenant.setUnusedLicenseCount(total - LicenseDetailService.getInstance().countUsed(EBContext.getContext().getCustomID(), note));
        if (expireDate != null) {
            tenant.setDeadline(LocalDateTime.ofInstant(expireDate.toInstant(), ZoneId.systemDefault()));
        }
        return tenant;
    }
}
