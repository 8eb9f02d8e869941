/*
 * Stand-in for the platform's TXHandle. The in-memory store has no transactions, so a rollback mark
 * changes nothing.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
