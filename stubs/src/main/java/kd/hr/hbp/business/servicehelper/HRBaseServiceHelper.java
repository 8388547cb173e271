/*
 * Plain stand-in for the platform's data service: an in-memory store, one table per entity for the
 * JVM's life. Rows are copied in and out, so a caller's object is never the stored one; all filters
 * of one call apply.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    private final String entityNumber;
    private final Map<Long, DynamicObject> table;

    public HRBaseServiceHelper(String entityNumber) {
        this.entityNumber = entityNumber;
        this.table = TABLES.computeIfAbsent(entityNumber, key -> new LinkedHashMap<>());
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityNumber));
    }

    /** Rows holding id and the comma-separated fields only. */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return find(filters).stream().map(stored -> {
            DynamicObject row = generateEmptyDynamicObject();
            row.set("id", stored.get("id"));
            for (String field : fields.split(",")) {
                row.set(field.trim(), stored.get(field.trim()));
            }
            return row;
        }).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return find(filters).stream().map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] rows = loadDynamicObjectArray(filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(Object id) {
        DynamicObject row = table.get(((Number) id).longValue());
        return row == null ? null : row.copy();
    }

    /** Inserts the row, or replaces the stored row with the same id. */
    public void saveOne(DynamicObject row) {
        table.put(row.getLong("id"), row.copy());
    }

    public void deleteOne(Object id) {
        table.remove(((Number) id).longValue());
    }

    public void delete(Object[] ids) {
        for (Object id : ids) {
            deleteOne(id);
        }
    }

    public void deleteByFilter(QFilter[] filters) {
        find(filters).forEach(row -> table.remove(row.getLong("id")));
    }

    private List<DynamicObject> find(QFilter[] filters) {
        return table.values().stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .collect(Collectors.toList());
    }
}
