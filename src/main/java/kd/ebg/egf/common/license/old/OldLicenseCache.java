/*
 * The current customer's figures from its stored old licence file, when the platform's licence
 * service vouches for the file; none (0 licences) otherwise.
 */
package kd.ebg.egf.common.license.old;

import kd.bos.license.api.ILicenseService;
import kd.bos.service.ServiceFactory;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.license.LicenseDetailService;
import kd.ebg.egf.common.license.TenantInfo;
import kd.ebg.egf.common.model.license.LicenseFile;
import kd.ebg.egf.common.repository.license.LicenseFileRepository;

public class OldLicenseCache {

    /**
     * The file's figures are used only after ILicenseService.verifyLicenseFile accepts its
     * content. A missing or rejected file leaves every figure at its default: 0 licences and no
     * expiry.
     */
    public static TenantInfo getTenant() {
        String customId = EBContext.getContext().getCustomID();
        LicenseFile file = LicenseFileRepository.getInstance().findByCustomId(customId);
        ILicenseService service = (ILicenseService) ServiceFactory.getService(ILicenseService.class);
        TenantInfo tenant = new TenantInfo();
        if (file != null && service.verifyLicenseFile(file.getContent())) {
            tenant.setTotalLicenseCount(file.getLicenseCount());
            // Used licences are counted with note false, which means all non-note modules. For
            // example, a file granting 10 with 3 such rows gives 7 unused. The result goes
            // negative when there are more rows than the file grants.
            tenant.setUnusedLicenseCount(file.getLicenseCount() - LicenseDetailService.getInstance().countUsed(customId, false));
            // Only the text expiry is set; the deadline stays null for an old licence.
            tenant.setExpiredDate(file.getExpiredDate());
        }
        return tenant;
    }
}
