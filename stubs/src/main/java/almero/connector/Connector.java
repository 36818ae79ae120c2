// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector;

import org.pf4j.ExtensionPoint;

import almero.connector.exception.InvalidConfigurationException;

/**
 * A plug-in's entry point: the host finds it as a PF4J extension and opens connections through it.
 */
public interface Connector extends ExtensionPoint {

    String getConnectorId();

    Connection newConnection(ConnectionConfiguration connectionConfiguration) throws InvalidConfigurationException;
}
