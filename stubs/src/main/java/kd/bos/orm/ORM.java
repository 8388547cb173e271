/* Plain stand-in for the platform's ORM: gives new ids, unique for the JVM's life. */
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

public class ORM {

    private static final AtomicLong LAST_ID = new AtomicLong(100000L);

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityNumber) {
        return LAST_ID.incrementAndGet();
    }
}
