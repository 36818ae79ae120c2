// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.property;

/**
 * A property that a connection's items may carry, known by its name.
 */
public interface PropertyDefinition {

    String getName();
}
