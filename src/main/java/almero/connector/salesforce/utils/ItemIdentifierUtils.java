/*
 * Wraps a single key and value pair in an ItemIdentifier, the form used for tables, fields and key
 * targets.
 */
package almero.connector.salesforce.utils;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;

public class ItemIdentifierUtils {

    public static ItemIdentifier toIdentifier(String idFieldKey, String name) {
        return ItemIdentifier.of(
                IdentificationProperty.of(idFieldKey, name)
        );
    }
}
