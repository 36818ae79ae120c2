// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.dataset;

/**
 * The catalogue's data types.
 */
public enum DataType {
    Boolean, Byte, Date, Double, Float, Integer, Long, String, Struct, Time, Timestamp, Unknown
}
