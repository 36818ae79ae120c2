// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.property;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects an item's property values, keyed by their definitions' names.
 */
public class PropertiesBuilder {
    private final Map<String, PropertyValue> properties = new LinkedHashMap<>();

    public PropertiesBuilder put(PropertyDefinition definition, String value) {
        properties.put(definition.getName(), new StringPropertyValue(value));
        return this;
    }

    public Map<String, PropertyValue> build() {
        return Map.copyOf(properties);
    }
}
