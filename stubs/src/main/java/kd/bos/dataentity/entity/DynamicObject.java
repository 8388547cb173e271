/* Plain stand-in for the platform's DynamicObject: one row of an entity, its field values by name. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.DataEntityType;

public class DynamicObject {

    private final DataEntityType dataEntityType;
    private final Map<String, Object> values;

    public DynamicObject(DataEntityType dataEntityType) {
        this(dataEntityType, new HashMap<>());
    }

    private DynamicObject(DataEntityType dataEntityType, Map<String, Object> values) {
        this.dataEntityType = dataEntityType;
        this.values = values;
    }

    public DataEntityType getDataEntityType() {
        return dataEntityType;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /** A stored number as long, 0 when unset. */
    public long getLong(String name) {
        Object value = values.get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    /** A copy of this row, so that the store never hands out or keeps a caller's object. */
    public DynamicObject copy() {
        return new DynamicObject(dataEntityType, new HashMap<>(values));
    }
}
