// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.property;

/**
 * The value of a property on an item.
 */
public interface PropertyValue {
}
