/*
 * Stand-in for the platform's ServiceFactory. Its licence service always refuses: every licence
 * group has 0 licences and no licence file is vouched for. The mode is not GALAXY.
 */
package kd.bos.service;

import java.util.Date;

import kd.bos.license.api.ILicenseService;

public class ServiceFactory {

    private static final ILicenseService LICENSE_SERVICE = new ILicenseService() {
        @Override
        public int getModeType() {
            return 1;
        }

        @Override
        public int getLicenseCount(String groupId) {
            return 0;
        }

        @Override
        public Date getExpireDate(String groupId) {
            return null;
        }

        @Override
        public boolean verifyLicenseFile(String content) {
            return false;
        }
    };

    public static Object getService(Class<?> serviceClass) {
        if (serviceClass == ILicenseService.class) {
            return LICENSE_SERVICE;
        }
        throw new IllegalArgumentException("no platform service " + serviceClass.getName());
    }
}
