/* Plain stand-in for the platform's transaction handle: it only lets the code run. */
package kd.bos.db.tx;

public class TXHandle {

    public void markRollback() {
    }

    public void close() {
    }
}
