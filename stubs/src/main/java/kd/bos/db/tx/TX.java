/* Plain stand-in for the platform's transactions: it only lets the code run. */
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }
}
