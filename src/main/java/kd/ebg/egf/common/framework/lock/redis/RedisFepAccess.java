/*
 * The bank-login lease that RedisAccessManager hands out; it shares DistributedFepAccess's
 * implementation.
 */
package kd.ebg.egf.common.framework.lock.redis;

import kd.ebg.egf.common.framework.lock.DistributedFepAccess;

public class RedisFepAccess extends DistributedFepAccess {

    public RedisFepAccess(String nodeKey, int permits) {
        super(nodeKey, permits);
    }
}
