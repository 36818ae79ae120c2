/*
 * Holds the inventory options read from a connection configuration: extra object names, managed
 * prefixes and four include flags. of() reads each key from SalesforceConfigFileProperty,
 * splitting the two set-valued options on commas, and falls back to defaults when a key is absent;
 * the Lombok-generated toString is what the connector logs once the configuration is loaded.
 */
package almero.connector.salesforce.config;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Value;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.log.SimpleLogger;

@Value
public class SalesforceConfig {
    private static final SimpleLogger log = SimpleLogger.of(SalesforceConfig.class);

    Set<String> additionalObjects;
    Set<String> managedPrefixes;
    boolean includeAuditFields;
    boolean includeSystemFields;
    boolean includeAllCustomFields;
    boolean includeAllCustomObjects;


    private SalesforceConfig(Set<String> additionalObjects, Set<String> managedPrefixes, boolean includeAuditFields, boolean includeSystemFields, boolean includeAllCustomFields, boolean includeAllCustomObjects) {
        this.additionalObjects = additionalObjects;
        this.managedPrefixes = managedPrefixes;
        this.includeAuditFields = includeAuditFields;
        this.includeSystemFields = includeSystemFields;
        this.includeAllCustomFields = includeAllCustomFields;
        this.includeAllCustomObjects = includeAllCustomObjects;
    }

    public Set<String> getAdditionalObjects() {
        return Set.copyOf(additionalObjects);
    }

    public Set<String> getManagedPrefixes() {
        return Set.copyOf(managedPrefixes);
    }

    public static SalesforceConfig of(ConnectionConfiguration connectionConfiguration) {
        var additionalObjects = connectionConfiguration.getStringOptional(SalesforceConfigFileProperty.ADDITIONAL_OBJECTS)
                .map(SalesforceConfig::parseDelimitedString).orElse(Set.of());
        var managedPrefixes = connectionConfiguration.getStringOptional(SalesforceConfigFileProperty.MANAGED_PREFIXES)
                .map(SalesforceConfig::parseDelimitedString).orElse(Set.of());
        // Audit and system fields default to excluded, while all custom fields and all custom
        // objects default to included.
        var includeAuditFields = connectionConfiguration.getBooleanOptional(SalesforceConfigFileProperty.AUDIT_FIELDS).orElse(false);
        var includeSystemFields = connectionConfiguration.getBooleanOptional(SalesforceConfigFileProperty.SYSTEM_FIELDS).orElse(false);
        var includeAllCustomFields = connectionConfiguration.getBooleanOptional(SalesforceConfigFileProperty.CUSTOM_FIELDS).orElse(true);
        final var includeAllCustomObjects = connectionConfiguration.getBooleanOptional(SalesforceConfigFileProperty.CUSTOM_OBJECTS).orElse(true);
        return new SalesforceConfig(additionalObjects, managedPrefixes, includeAuditFields, includeSystemFields, includeAllCustomFields, includeAllCustomObjects);
    }

    private static Set<String> parseDelimitedString(String delimitedString) {
        // Each comma-separated entry is trimmed and duplicates collapse, so "Account, Contact
        // ,Account" gives the set {Account, Contact}.
        return Stream.of(delimitedString.split(",")).map(String::trim).collect(Collectors.toSet());
    }

}
