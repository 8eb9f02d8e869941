/*
 * The text that is signed and verified for a message: its fields as name=value pairs joined by "&"
 * in a fixed order, a missing value as empty. The signature and the keys are not part of it.
 */
package kd.ebg.egf.common.framework.security.util;

import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;

public class PlainTextUtil {

    public static String getPlainText(EBServiceRequest request) {
        return join("customerID", request.getCustomerID(), "version", request.getVersion(),
                "signAlgorithm", request.getSignAlgorithm(), "encryptAlgorithm", request.getEncryptAlgorithm(),
                "data", request.getData());
    }

    public static String getPlainText(EBServiceResponse response) {
        return join("version", response.getVersion(), "data", response.getData());
    }

    private static String join(String... namesAndValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        return sb.toString();
    }
}
