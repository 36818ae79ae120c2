/*
 * Checks how SalesforceConfig.of reads a connection's settings: comma lists become sets, and
 * absent keys fall back to defaults.
 */
package almero.connector.salesforce.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import almero.connector.ConnectionConfiguration;

class SalesforceConfigTest {

    private static SalesforceConfig config(Map<String, String> settings) {
        return SalesforceConfig.of(new ConnectionConfiguration("code", "test", settings));
    }

    @Test
    void parsesTrimmedCommaListsIntoSets() {
        // " Account , Contact,Account" gives {Account, Contact}: each entry is trimmed and the
        // repeated Account collapses.
        assertEquals(Set.of("Account", "Contact"), config(Map.of("inventory.additional_objects", " Account , Contact,Account")).getAdditionalObjects());
    }

    @Test
    void defaultsToNoExtrasNoAuditOrSystemFieldsAndAllCustomFieldsAndObjects() {
        SalesforceConfig config = config(Map.of());
        // In order: additional objects and managed prefixes are empty, audit and system fields are
        // off, and all custom fields and objects are on.
        assertEquals(List.of(Set.of(), Set.of(), false, false, true, true), List.of(config.getAdditionalObjects(), config.getManagedPrefixes(),
                config.isIncludeAuditFields(), config.isIncludeSystemFields(), config.isIncludeAllCustomFields(), config.isIncludeAllCustomObjects()));
    }
}
