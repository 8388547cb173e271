/*
 * Plain stand-in for the platform's query filter: one field compared with a value, evaluated on a
 * row by the in-memory store.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Predicate<DynamicObject> {

    private final String field;
    private final String cp;
    private final Object value;

    public QFilter(String field, String cp, Object value) {
        this.field = field;
        this.cp = cp;
        this.value = value;
    }

    @Override
    public boolean test(DynamicObject row) {
        Object rowValue = row.get(field);
        if (QCP.equals.equals(cp)) {
            return same(rowValue, value);
        }
        Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
        boolean found = values.stream().anyMatch(v -> same(rowValue, v));
        return QCP.in.equals(cp) ? found : !found;
    }

    /** Numbers are compared by value, other values with equals. */
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }
}
