// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.common;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Value;

/**
 * Identifies an item by its properties.
 */
@Value
public class ItemIdentifier {
    List<IdentificationProperty> properties;

    public static ItemIdentifier of(IdentificationProperty... properties) {
        return new ItemIdentifier(List.of(properties));
    }

    /**
     * The value of the one property with this key; empty when none or several have it.
     */
    public Optional<String> getUniquePropertyValue(String key) {
        List<String> values = properties.stream()
                .filter(property -> property.getKey().equals(key))
                .map(IdentificationProperty::getValue)
                .collect(Collectors.toList());
        return values.size() == 1 ? Optional.ofNullable(values.get(0)) : Optional.empty();
    }
}
