/*
 * Plugin entry point, registered as a pf4j extension under the id salesforce, that builds a
 * SalesforceConnection from a connection configuration. newConnection derives the Salesforce
 * library's ConnectorConfig and the inventory settings from the same configuration, opens a
 * PartnerConnection with it and wraps that in a SalesforceClient; a ConnectionException while
 * opening becomes an InvalidConfigurationException.
 */
package almero.connector.salesforce;

import com.sforce.soap.partner.PartnerConnection;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.ConnectorConfig;

import org.pf4j.Extension;

import almero.connector.Connection;
import almero.connector.ConnectionConfiguration;
import almero.connector.Connector;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.exception.InvalidConfigurationException;
import almero.connector.salesforce.client.SalesforceClient;
import almero.connector.salesforce.config.SalesforceConfig;
import almero.connector.salesforce.utils.SalesforceObjectUtils;

@Extension
public class SalesforceConnector implements Connector {

    private static final SimpleLogger log = SimpleLogger.of(SalesforceConnector.class);


    /**
     * The globally unique connector ID.
     *
     * @return connector id
     */
    @Override
    public String getConnectorId() {
        return "salesforce";
    }

    /**
     * Instantiates a new {@link Connection} with the provided configuration.
     *
     * @param connectionConfiguration the connection configuration
     * @return a new connection
     * @throws InvalidConfigurationException if the provided configuration prevents the Connection to be instantiated.
     */
    @Override
    public Connection newConnection(ConnectionConfiguration connectionConfiguration) throws InvalidConfigurationException {
        var ctx = TracingContext.newConnector(connectionConfiguration.getConnectionCode());
        log.entry("salesforce_new_connector")
                .context(ctx)
                .with("connection_code", connectionConfiguration.getConnectionCode())
                .info();

        // Configuration is parsed before any network call, so the settings are read and logged
        // even when the connection later fails.
        final ConnectorConfig connectorConfig = SalesforceObjectUtils.toConnectorConfig(connectionConfiguration);
        final SalesforceConfig salesforceConfig = SalesforceConfig.of(connectionConfiguration);
        final SalesforceObjectUtils salesforceUtils = SalesforceObjectUtils.of(salesforceConfig);
        log.entry("salesforce_configuration_loaded")
                .context(ctx)
                .with("config", salesforceConfig)
                .info();
        PartnerConnection partnerConnection;
        try {
            // Opening the partner connection is the step that contacts Salesforce; if it fails, no
            // connection object is returned and the caller gets the configuration exception below
            // instead.
            partnerConnection = com.sforce.soap.partner.Connector.newConnection(connectorConfig);
            SalesforceClient client = new SalesforceClient(partnerConnection, connectorConfig);
            // The connection name, not the connection code used for tracing above, is what
            // SalesforceConnection uses to label its own logs.
            return new SalesforceConnection(connectionConfiguration.getConnectionName(), client, salesforceUtils);
        } catch (ConnectionException ex) {
            throw new InvalidConfigurationException("Invalid Login Credentials or Url " + this, ex);
        }

    }
}
