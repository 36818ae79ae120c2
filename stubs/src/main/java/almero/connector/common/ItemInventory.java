// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector.common;

import lombok.Builder;
import lombok.Value;

/**
 * One entry of an inventory: how to identify the item, and its label.
 */
@Value
@Builder
public class ItemInventory {
    ItemIdentifier itemIdentifier;
    IdentificationProperty labelIdentifier;
}
