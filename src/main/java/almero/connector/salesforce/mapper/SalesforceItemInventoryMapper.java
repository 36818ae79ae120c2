/*
 * Maps one entry of the global describe list to an ItemInventory that names the object under the
 * "table" key and carries its label under "objectLabel". Each call logs the object name at info
 * level.
 */
package almero.connector.salesforce.mapper;

import com.sforce.soap.partner.DescribeGlobalSObjectResult;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;
import almero.connector.commons.log.SimpleLogger;

public class SalesforceItemInventoryMapper {

    private static final SimpleLogger log = SimpleLogger.of(SalesforceItemInventoryMapper.class);

    public static ItemInventory toItemInventory(DescribeGlobalSObjectResult source) {
        log.entry("salesforce_to_item_inventory")
                .with("source", source.getName())
                .info();
        return ItemInventory.builder()
                .itemIdentifier(ItemIdentifier.of(IdentificationProperty.of(SalesforceDatasetMapper.ID_TABLE_KEY, source.getName())))
                .labelIdentifier(IdentificationProperty.of(SalesforceDatasetMapper.LABEL_KEY, source.getLabel()))
                .build();
    }
}
