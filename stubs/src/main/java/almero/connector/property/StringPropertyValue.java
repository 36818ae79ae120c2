// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.property;

import lombok.Value;

/**
 * A text value.
 */
@Value
public class StringPropertyValue implements PropertyValue {
    String value;
}
