// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.property;

import lombok.Value;

/**
 * A short text property.
 */
@Value
public class StringPropertyDefinition implements PropertyDefinition {
    String name;
}
