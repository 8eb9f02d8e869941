/*
 * Stand-in for the platform's TX: opens a new transaction handle.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
