/*
 * Tests the inclusion rules of SalesforceObjectUtils for objects, fields and reference fields
 * under different settings. keptObjects and keptFields pass a fixed candidate list through the
 * filters in order, so each assertion reads as which candidates survive under one settings map.
 * utils and field are public and static because SalesforceDatasetMapperTest reuses them.
 */
package almero.connector.salesforce.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.FieldType;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import almero.connector.ConnectionConfiguration;
import almero.connector.salesforce.config.SalesforceConfig;

public class SalesforceObjectUtilsTest {

    /**
     * Builds the utilities through SalesforceConfig.of, so the settings keys here are parsed the
     * same way as a connection's.
     */
    public static SalesforceObjectUtils utils(Map<String, String> settings) {
        return SalesforceObjectUtils.of(SalesforceConfig.of(new ConnectionConfiguration("code", "test", settings)));
    }

    /**
     * With no referenceTo arguments the field gets an empty array, as a non-reference field needs.
     */
    public static Field field(String name, FieldType type, boolean custom, String... referenceTo) {
        Field field = new Field();
        field.setName(name);
        field.setType(type);
        field.setCustom(custom);
        field.setReferenceTo(referenceTo);
        return field;
    }

    private static List<String> keptObjects(SalesforceObjectUtils utils) {
        return List.of("Account", "ApexClass", "Foo__c", "ns__Bar__c", "Account__History").stream()
                .filter(utils::shouldIncludeObjectByName).collect(Collectors.toList());
    }

    private static List<String> keptFields(SalesforceObjectUtils utils) {
        return List.of(field("Name", FieldType.string, false), field("CreatedDate", FieldType.datetime, false),
                        field("SystemModstamp", FieldType.datetime, false), field("Region__c", FieldType.picklist, true),
                        field("ns__Score__c", FieldType._double, true)).stream()
                .filter(utils::shouldRetrieveField).map(Field::getName).collect(Collectors.toList());
    }

    @Test
    void keepsObjectsByCoreListAdditionalObjectsPrefixesAndCustomFlag() {
        // Under defaults only the core Account and the custom Foo__c remain; ApexClass, the
        // prefixed ns__Bar__c and Account__History are dropped.
        assertEquals(List.of("Account", "Foo__c"), keptObjects(utils(Map.of())));
        // With custom objects off, Foo__c is dropped; the additional list brings back ApexClass
        // and Account__History, and the ns__ prefix brings back ns__Bar__c.
        assertEquals(List.of("Account", "ApexClass", "ns__Bar__c", "Account__History"), keptObjects(utils(Map.of(
                "inventory.additional_objects", "ApexClass, Account__History",
                "inventory.managed_prefixes", "ns__",
                "inventory.custom_objects", "false"))));

        // A custom setting is excluded even when it has a core object's name.
        DescribeGlobalSObjectResult setting = new DescribeGlobalSObjectResult();
        setting.setName("Account");
        setting.setCustomSetting(true);
        assertEquals(false, utils(Map.of()).shouldInventoryObject(setting));
    }

    @Test
    void keepsFieldsByAuditSystemCustomAndManagedRules() {
        // Under defaults Name and the custom Region__c remain; the audit CreatedDate, the system
        // SystemModstamp and the prefixed custom ns__Score__c are dropped.
        assertEquals(List.of("Name", "Region__c"), keptFields(utils(Map.of())));
        // With audit and system fields on, custom fields off and prefix ns__, Region__c is dropped
        // and ns__Score__c is kept.
        assertEquals(List.of("Name", "CreatedDate", "SystemModstamp", "ns__Score__c"), keptFields(utils(Map.of(
                "inventory.audit_fields", "true",
                "inventory.system_fields", "true",
                "inventory.custom_fields", "false",
                "inventory.managed_prefixes", "ns__"))));
    }

    @Test
    void retrievesReferencesToIncludedObjectsOnly() {
        SalesforceObjectUtils utils = utils(Map.of());
        // Under defaults only the reference to Account is retrieved; the custom reference to
        // Foo__c, the reference to User and the plain string field Name are not.
        assertEquals(List.of(true, false, false, false), List.of(
                utils.shouldRetrieveReferenceField(field("AccountId", FieldType.reference, false, "Account")),
                utils.shouldRetrieveReferenceField(field("Foo__c", FieldType.reference, true, "Foo__c")),
                utils.shouldRetrieveReferenceField(field("CreatedById", FieldType.reference, false, "User")),
                utils.shouldRetrieveReferenceField(field("Name", FieldType.string, false))));
    }
}
