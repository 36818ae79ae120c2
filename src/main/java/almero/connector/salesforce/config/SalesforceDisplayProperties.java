/*
 * Declares the six display properties a Salesforce item can carry, four short strings and two long
 * texts, and exposes them as one unmodifiable set that SalesforceConnection.getProperties returns.
 */
package almero.connector.salesforce.config;

import java.util.Set;

import lombok.Getter;

import almero.connector.property.LongTextPropertyDefinition;
import almero.connector.property.PropertyDefinition;
import almero.connector.property.StringPropertyDefinition;

public class SalesforceDisplayProperties {
    public static final StringPropertyDefinition API_NAME = new StringPropertyDefinition("API Name");
    public static final StringPropertyDefinition KEY_PREFIX = new StringPropertyDefinition("Key Prefix");
    public static final StringPropertyDefinition LABEL = new StringPropertyDefinition("Label");
    public static final StringPropertyDefinition PLURAL = new StringPropertyDefinition("Plural");

    public static final LongTextPropertyDefinition FORMULA = new LongTextPropertyDefinition("Formula");
    public static final LongTextPropertyDefinition REFERENCES = new LongTextPropertyDefinition("References");

    /**
     * Lombok generates a static getProperties() for this static field; Set.of gives no iteration
     * order, so consumers cannot rely on the order listed here.
     */
    @Getter
    final static Set<PropertyDefinition> properties = Set.of(
            KEY_PREFIX, API_NAME, PLURAL, LABEL, FORMULA, REFERENCES
    );
}
