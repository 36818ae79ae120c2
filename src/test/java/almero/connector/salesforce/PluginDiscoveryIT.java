/*
 * Loads the packaged plug-in with PF4J and checks that plug-in id salesforce supplies exactly one
 * Connector, whose connector id is salesforce.
 */
package almero.connector.salesforce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.pf4j.DefaultPluginManager;
import org.pf4j.PluginManager;

import almero.connector.Connector;

/**
 * Discovery, after packaging: PF4J loads the built plug-in from target/plugins as the host does.
 */
class PluginDiscoveryIT {

    @Test
    void pf4jFindsTheSalesforceConnectorInThePlugin() {
        PluginManager plugins = new DefaultPluginManager(Path.of("target", "plugins"));
        plugins.loadPlugins();
        // Starting matters: PF4J returns extensions for a plug-in id only once that plug-in is
        // started.
        plugins.startPlugins();

        // The second argument limits the lookup to the plug-in whose id is salesforce, so another
        // plug-in's connectors cannot satisfy the check.
        List<String> ids = plugins.getExtensions(Connector.class, "salesforce").stream()
                .map(Connector::getConnectorId).collect(Collectors.toList());

        // Comparing with a one-element list also fails if the connector is registered twice.
        assertEquals(List.of("salesforce"), ids);
        plugins.stopPlugins();
    }
}
