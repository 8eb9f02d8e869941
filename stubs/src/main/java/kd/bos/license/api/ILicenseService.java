/*
 * Stand-in for the platform's licence service interface, with the calls the licence caches make.
 */
package kd.bos.license.api;

import java.util.Date;

public interface ILicenseService {

    /**
     * The platform's mode; 4 is GALAXY.
     */
    int getModeType();

    /**
     * How many licences the tenant holds in a licence group.
     */
    int getLicenseCount(String groupId);

    /**
     * When the tenant's licences in a licence group expire; null when it holds none.
     */
    Date getExpireDate(String groupId);

    /**
     * Whether the platform vouches for an uploaded licence file.
     */
    boolean verifyLicenseFile(String content);
}
