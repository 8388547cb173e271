/* Plain stand-in for the platform's entity type: the entity number and its fields by name. */
package kd.bos.dataentity.metadata;

import java.util.Map;

public class DataEntityType {

    private final String name;
    private final Map<String, IDataEntityProperty> properties;

    public DataEntityType(String name, Map<String, IDataEntityProperty> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }
}
