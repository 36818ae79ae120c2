// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.commons.log;

import lombok.Value;

import almero.connector.common.ItemIdentifier;

/**
 * What a log entry belongs to: the operation, the connection and, for an extraction, the item.
 */
@Value
public class TracingContext {
    String operation;
    String connection;
    ItemIdentifier item;

    public static TracingContext inventory(String connectionName) {
        return new TracingContext("inventory", connectionName, null);
    }

    public static TracingContext extractItem(String connectionName, ItemIdentifier identifier) {
        return new TracingContext("extract_item", connectionName, identifier);
    }

    public static TracingContext newConnector(String connectionCode) {
        return new TracingContext("new_connector", connectionCode, null);
    }
}
