// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.property;

import lombok.Value;

/**
 * A long text property.
 */
@Value
public class LongTextPropertyDefinition implements PropertyDefinition {
    String name;
}
