// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.inventory;

import java.util.stream.Stream;

import almero.connector.Connection;
import almero.connector.Item;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;

/**
 * A connection that lists the items of the external system, then extracts the chosen ones.
 */
public interface InventoryConnection extends Connection {

    Stream<ItemInventory> inventory();

    Stream<Item> extractItems(Stream<ItemIdentifier> identifiers);
}
