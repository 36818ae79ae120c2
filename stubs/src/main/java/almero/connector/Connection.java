// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector;

import java.util.Set;

import almero.connector.property.PropertyDefinition;

/**
 * An open connection to an external system; it declares the properties that its items carry.
 */
public interface Connection {

    Set<PropertyDefinition> getProperties();

    void close();
}
