// Stand-in for the scanner's part of the start: an example host that loads the built plug-in with
// PF4J, opens a connection from a properties file, prints its inventory and the extracted datasets.
package stubs;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pf4j.DefaultPluginManager;
import org.pf4j.PluginManager;

import almero.connector.ConnectionConfiguration;
import almero.connector.Connector;
import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;
import almero.connector.dataset.Dataset;
import almero.connector.exception.InvalidConfigurationException;
import almero.connector.inventory.InventoryConnection;

/**
 * {@code ExampleHost <connection properties file> [key=value ...]}: the plug-ins come from
 * target/plugins; each key=value names one item to extract, every inventoried item when none is given.
 */
public class ExampleHost {

    public static void main(String[] args) throws IOException {
        PluginManager plugins = new DefaultPluginManager(Path.of("target", "plugins"));
        plugins.loadPlugins();
        plugins.startPlugins();
        Connector connector = plugins.getExtensions(Connector.class).stream()
                .filter(candidate -> candidate.getConnectorId().equals("salesforce"))
                .findFirst().orElseThrow(() -> new IllegalStateException("No salesforce connector in target/plugins"));

        Path file = Path.of(args[0]);
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            settings.load(reader);
        }
        Map<String, String> values = new HashMap<>();
        settings.stringPropertyNames().forEach(key -> values.put(key, settings.getProperty(key)));
        String name = file.getFileName().toString();

        InventoryConnection connection;
        try {
            connection = (InventoryConnection) connector.newConnection(new ConnectionConfiguration(name, name, values));
        } catch (InvalidConfigurationException e) {
            System.err.println("ERROR " + e.getMessage() + ": " + e.getCause());
            System.exit(1);
            return;
        }
        connection.getProperties().forEach(definition -> System.out.println("property definition: " + definition.getName()));

        List<ItemInventory> inventory = connection.inventory().collect(Collectors.toList());
        inventory.forEach(item -> System.out.println("inventory: " + item.getItemIdentifier().getProperties()
                + " label=" + item.getLabelIdentifier().getValue()));

        Stream<ItemIdentifier> chosen = args.length > 1
                ? Arrays.stream(args, 1, args.length).map(arg -> arg.split("=", 2))
                        .map(pair -> ItemIdentifier.of(IdentificationProperty.of(pair[0], pair[1])))
                : inventory.stream().map(ItemInventory::getItemIdentifier);
        connection.extractItems(chosen).map(Dataset.class::cast).forEach(ExampleHost::print);

        connection.close();
        plugins.stopPlugins();
    }

    private static void print(Dataset dataset) {
        System.out.println("dataset " + dataset.getName() + " (" + dataset.getDescription() + ") properties="
                + dataset.getProperties() + " primary key=" + dataset.getPrimaryKeyIdentifiers());
        dataset.getFields().forEach(field -> System.out.println("  field " + field.getName() + " " + field.getDataType()
                + " native=" + field.getNativeType() + " index=" + field.getNativeIndex() + " nullable=" + field.isNullable()
                + " multivalued=" + field.isMultivalued() + " properties=" + field.getProperties()));
        dataset.getForeignKeys().forEach(key -> System.out.println("  foreign key " + key.getName() + ": "
                + key.getSourceFieldIdentifiers() + " -> " + key.getTargetDatasetIdentifier() + " " + key.getTargetFieldIdentifiers()));
    }
}
