// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.common;

import lombok.Value;

/**
 * One key/value pair of an identifier.
 */
@Value(staticConstructor = "of")
public class IdentificationProperty {
    String key;
    String value;
}
