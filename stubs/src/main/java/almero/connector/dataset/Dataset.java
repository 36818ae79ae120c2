// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.dataset;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

import almero.connector.Item;
import almero.connector.common.ItemIdentifier;
import almero.connector.field.Field;
import almero.connector.property.PropertyValue;

/**
 * A table-like item: its fields, foreign keys, primary key and properties.
 */
@Value
@Builder
public class Dataset implements Item {
    ItemIdentifier id;
    String name;
    String description;
    List<Field> fields;
    List<ForeignKey> foreignKeys;
    List<ItemIdentifier> primaryKeyIdentifiers;
    Map<String, PropertyValue> properties;

    public static class DatasetBuilder {
        public DatasetBuilder primaryKeyIdentifiers(ItemIdentifier... identifiers) {
            this.primaryKeyIdentifiers = List.of(identifiers);
            return this;
        }
    }
}
