/*
 * Constant configuration keys: the connection.* keys name login and endpoint settings, and the
 * inventory.* keys are the ones SalesforceConfig.of reads, applying its own default to each one
 * that is absent.
 */
package almero.connector.salesforce.config;

public class SalesforceConfigFileProperty {
    public static final String USERNAME = "connection.username";
    public static final String PASSWORD = "connection.password";
    public static final String TOKEN = "connection.token";

    public static final String ENDPOINT = "connection.endpoint";

    public static final String ADDITIONAL_OBJECTS = "inventory.additional_objects";
    public static final String MANAGED_PREFIXES = "inventory.managed_prefixes";
    public static final String AUDIT_FIELDS = "inventory.audit_fields";
    public static final String SYSTEM_FIELDS = "inventory.system_fields";
    public static final String CUSTOM_FIELDS = "inventory.custom_fields";
    public static final String CUSTOM_OBJECTS = "inventory.custom_objects";
}
