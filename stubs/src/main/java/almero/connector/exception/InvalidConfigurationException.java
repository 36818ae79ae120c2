// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.exception;

/**
 * Raised when a connection's settings keep it from being opened.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
