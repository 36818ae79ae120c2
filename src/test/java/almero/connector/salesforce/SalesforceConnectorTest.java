package almero.connector.salesforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import almero.connector.ConnectionConfiguration;
import almero.connector.Item;
import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;
import almero.connector.dataset.Dataset;
import almero.connector.exception.InvalidConfigurationException;
import almero.connector.inventory.InventoryConnection;
import almero.connector.property.StringPropertyValue;
import stubs.SalesforceStandIn;

/**
 * The jobs, through SalesforceConnector as the host calls it, against the Salesforce stand-in.
 */
class SalesforceConnectorTest {
    private static final Path MODEL = Path.of("stubs", "salesforce-org.txt");

    private SalesforceStandIn salesforce;

    @BeforeEach
    void startSalesforce() throws Exception {
        // Port 0 is passed here; the restart test reads the actual port back through port().
        salesforce = SalesforceStandIn.start(0, MODEL);
    }

    @AfterEach
    void stopSalesforce() {
        salesforce.stop();
    }

    private InventoryConnection connect(String password) throws InvalidConfigurationException {
        Map<String, String> settings = new HashMap<>(Map.of(
                "connection.endpoint", salesforce.url(),
                "connection.username", "admin@example.org",
                "connection.password", password,
                "connection.token", "T0KEN"));
        // The cast fails with ClassCastException if the connector ever returns a connection that
        // is not an InventoryConnection.
        return (InventoryConnection) new SalesforceConnector().newConnection(new ConnectionConfiguration("code", "test", settings));
    }

    private static List<String> inventory(InventoryConnection connection) {
        // orElseThrow fails the test if an entry's identifier has no "table" property or has more
        // than one, since getUniquePropertyValue is empty in both cases.
        return connection.inventory()
                .map(item -> item.getItemIdentifier().getUniquePropertyValue("table").orElseThrow()
                        + "/" + item.getLabelIdentifier().getValue())
                .collect(Collectors.toList());
    }

    @Test
    void connectsWithPasswordAndTokenAndRefusesAWrongPassword() throws Exception {
        // Closing right away checks only that the right password and token open a connection.
        connect("s3cret").close();
        // A refused login must surface from newConnection as InvalidConfigurationException, not as
        // a runtime error.
        assertThrows(InvalidConfigurationException.class, () -> connect("wrong"));
    }

    @Test
    void inventoryListsTheObjectsThatTheRulesKeep() throws Exception {
        // The list is compared in order, so the inventory's order is part of what is tested; the
        // custom object Foo__c carries the label Foo.
        assertEquals(List.of("Account/Account", "Contact/Contact", "Lead/Lead", "User/User", "Task/Task", "Foo__c/Foo"),
                inventory(connect("s3cret")));
    }

    @Test
    void extractsTheDatasetsOfIdentifiersWithAKnownTable() throws Exception {
        // The first identifier names a schema but no table, and the second names an object the
        // model lacks; only the third should give an item.
        List<Item> items = connect("s3cret").extractItems(Stream.of(
                ItemIdentifier.of(IdentificationProperty.of("schema", "Account")),
                ItemIdentifier.of(IdentificationProperty.of("table", "NoSuchObject")),
                ItemIdentifier.of(IdentificationProperty.of("table", "Account")))).collect(Collectors.toList());

        assertEquals(1, items.size());
        Dataset account = (Dataset) items.get(0);
        assertEquals("Account", account.getName());
        // Native indexes run 0 to 7 in the model's field order, and the compound BillingAddress
        // maps to Struct.
        assertEquals(List.of("Id String 0", "Name String 1", "ParentId String 2", "OwnerId String 3", "BillingAddress Struct 4",
                        "Region__c String 5", "Tier__c String 6", "Preferred_Foo__c String 7"),
                account.getFields().stream().map(field -> field.getName() + " " + field.getDataType() + " " + field.getNativeIndex())
                        .collect(Collectors.toList()));
        // Each key is named by the relationship (Parent, Owner) and points from its Id field to
        // the referenced table.
        assertEquals(List.of("Parent ParentId Account", "Owner OwnerId User"),
                account.getForeignKeys().stream().map(key -> key.getName() + " "
                                + key.getSourceFieldIdentifiers().get(0).getUniquePropertyValue("field").orElseThrow() + " "
                                + key.getTargetDatasetIdentifier().getUniquePropertyValue("table").orElseThrow())
                        .collect(Collectors.toList()));
        assertEquals(Map.of("Key Prefix", new StringPropertyValue("001")), account.getProperties());
        assertEquals(List.of(ItemIdentifier.of(IdentificationProperty.of("field", "Id"))), account.getPrimaryKeyIdentifiers());
    }

    @Test
    void logsInAgainWhenSalesforceForgetsTheSession() throws Exception {
        InventoryConnection connection = connect("s3cret");
        int port = salesforce.port();
        salesforce.stop();
        salesforce = SalesforceStandIn.start(port, MODEL);

        assertEquals(6, inventory(connection).size());
    }
}
