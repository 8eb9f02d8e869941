/*
 * Hands out the FEPAccess of a customer's bank login.
 */
package kd.ebg.egf.common.framework.lock;

public interface AccessManager {

    FEPAccess getAccess(String customerId, String bankVersionId, String bankLoginId);
}
