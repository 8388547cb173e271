/*
 * Plain stand-in for the platform's metadata cache: reads each entity's fields from the service's
 * entity schema resource, hcf_entities.properties (entity number = its comma-separated fields).
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {

    private static final Properties SCHEMA = loadSchema();
    private static final Map<String, DataEntityType> TYPES = new ConcurrentHashMap<>();

    public static DataEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, EntityMetadataCache::createType);
    }

    private static DataEntityType createType(String entityNumber) {
        String fields = SCHEMA.getProperty(entityNumber);
        if (fields == null) {
            throw new KDBizException("unknown entity: " + entityNumber);
        }
        Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();
        for (String field : fields.split(",")) {
            properties.put(field.trim(), field::trim);
        }
        return new DataEntityType(entityNumber, properties);
    }

    private static Properties loadSchema() {
        Properties schema = new Properties();
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/hcf_entities.properties")) {
            schema.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return schema;
    }
}
