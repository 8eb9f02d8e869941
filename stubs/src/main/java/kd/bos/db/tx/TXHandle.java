/*
 * Stand-in for the platform's TXHandle. The in-memory store has no transactions: the handle only
 * records whether it was marked for rollback.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
