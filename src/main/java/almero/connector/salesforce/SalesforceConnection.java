/*
 * Adapts a Salesforce org to the inventory connection contract: inventory() lists every object
 * returned by a global describe, keeps those the configured SalesforceObjectUtils accepts and maps
 * each to an ItemInventory, while extractItems() turns each requested identifier into at most one
 * Dataset by describing the table named in its unique property. Both paths go through the shared
 * SalesforceClient, which logs remote failures and returns empty results, so callers see no items
 * rather than exceptions. The connection name only labels tracing contexts and log entries.
 */
package almero.connector.salesforce;

import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.DescribeSObjectResult;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import almero.connector.Item;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;
import almero.connector.commons.itemidentifier.ItemIdentifierProcessor;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.dataset.Dataset;
import almero.connector.inventory.InventoryConnection;
import almero.connector.property.PropertyDefinition;
import almero.connector.salesforce.client.SalesforceClient;
import almero.connector.salesforce.config.SalesforceDisplayProperties;
import almero.connector.salesforce.mapper.SalesforceDatasetMapper;
import almero.connector.salesforce.mapper.SalesforceItemInventoryMapper;
import almero.connector.salesforce.utils.SalesforceObjectUtils;

/**
 * A salesforce implementation of the InventoryConnection Interface. This interface will first be used to retrieve a listing from all of the tables
 * contained in Salesforce and then to retrieve the required metadata for the specified entities.
 *
 */
public class SalesforceConnection implements InventoryConnection {

    private static final SimpleLogger log = SimpleLogger.of(SalesforceConnection.class);

    private final String connectionName;
    private final SalesforceClient salesforceClient;
    private final SalesforceObjectUtils salesforceUtils;

    public SalesforceConnection(String connectionName, SalesforceClient salesforceClient, SalesforceObjectUtils salesforceUtils) {
        this.connectionName = connectionName;
        this.salesforceClient = salesforceClient;
        // Only the utils are null-checked here, and they are used on both paths: by the inventory
        // filter and by the dataset mapping.
        this.salesforceUtils = Objects.requireNonNull(salesforceUtils, "salesforceUtils cannot be null");
    }

    @Override
    public Set<PropertyDefinition> getProperties() {
        return SalesforceDisplayProperties.getProperties();
    }

    @Override
    public void close() {
        // Nothing is released on close; the method only logs, so the underlying partner connection
        // is left as it is.
        log.entry("salesforce_close").debug();
    }

    /**
     * Scans and returns <b>all</b> Item found in the external system.
     *
     * @return item inventory
     */
    @Override
    public Stream<ItemInventory> inventory() {
        var ctx = TracingContext.inventory(connectionName);
        log.entry("salesforce_inventory_start")
                .context(ctx)
                .info();
        // An empty list comes back when the global describe fails, so a failed scan logs an
        // inventory size of 0 instead of throwing.
        List<DescribeGlobalSObjectResult> salesForceItems = salesforceClient.retrieveItemInventory();
        // The results are collected into a list before returning so that the remote call, the
        // filtering and the size count all happen now, and the returned stream runs over the
        // finished list.
        var inventoryItems = salesForceItems.stream()
                .filter(salesforceUtils::shouldInventoryObject)
                .map(SalesforceItemInventoryMapper::toItemInventory)
                .collect(Collectors.toList());
        log.entry("salesforce_inventory_end")
                .with("inventory_size", inventoryItems.size())
                .info();
        return inventoryItems.stream();
    }

    /**
     * Extracts the metadata on the requested items.
     *
     * @param identifiers the identifiers that should be extracted.
     * @return item extraction.
     */
    @Override
    public Stream<Item> extractItems(Stream<ItemIdentifier> identifiers) {
        // Each identifier is passed through unchanged and handed to extractItem, which yields its
        // own stream of zero or one item; the processor's output is therefore a stream of streams
        // that the final flatMap flattens, and the empty-stream fallback adds no item for any
        // identifier the processor falls back on.
        return ItemIdentifierProcessor.builder("salesforce_extract_item")
                .parser(Function.identity())
                .processor(this::extractItem)
                .defaultResult(Stream::empty)
                .build()
                .process(connectionName, identifiers)
                .flatMap(Function.identity());
    }

    public Stream<Item> extractItem(ItemIdentifier identifier) {
        var ctx = TracingContext.extractItem(connectionName, identifier);
        // The table name comes from the identifier's unique ID_TABLE_KEY value; an identifier
        // without it is logged as a warning and yields an empty stream instead of failing the
        // batch.
        return identifier.getUniquePropertyValue(SalesforceDatasetMapper.ID_TABLE_KEY)
                .map(tableName -> doExtract(tableName, ctx))
                .orElseGet(() -> missingTableNameError(identifier, ctx));
    }

    private Stream<Item> missingTableNameError(ItemIdentifier identifier, TracingContext ctx) {
        log.entry("salesforce_extract_item_no_table_name")
                .context(ctx)
                .with("identifier", identifier)
                .warn();
        return Stream.empty();
    }

    private Stream<Item> doExtract(String tableName, TracingContext ctx) {
        log.entry("salesforce_extract_item_start")
                .context(ctx)
                .with("tableName", tableName)
                .info();
        // If describeSObject fails, the client logs it and returns null instead of throwing; the
        // identifier then yields no item, as one without a table does.
        DescribeSObjectResult result = salesforceClient.retrieveDataset(tableName);
        if (result == null) {
            return Stream.empty();
        }

        // The same utils instance that filtered the inventory is handed to the mapper here.
        Dataset dataset = SalesforceDatasetMapper.from(result, salesforceUtils);
        log.entry("salesforce_extract_item_end")
                .with("dataset", dataset)
                .debug();
        return Stream.of(dataset);
    }

}
