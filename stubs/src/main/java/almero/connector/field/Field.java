// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.field;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

import almero.connector.common.ItemIdentifier;
import almero.connector.dataset.DataType;
import almero.connector.property.PropertyValue;

/**
 * One field of a dataset.
 */
@Value
@Builder
public class Field {
    ItemIdentifier id;
    String name;
    String description;
    DataType dataType;
    String nativeType;
    int nativeIndex;
    boolean nullable;
    boolean multivalued;
    Map<String, PropertyValue> properties;
}
