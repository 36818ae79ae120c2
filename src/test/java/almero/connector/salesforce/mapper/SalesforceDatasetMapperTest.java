/*
 * Tests SalesforceDatasetMapper on hand-built describe results, using the field and utils helpers
 * of SalesforceObjectUtilsTest with default settings. The cases cover reference fields and their
 * foreign keys, formulas, which types count as multivalued, a null type and the key prefix
 * property.
 */
package almero.connector.salesforce.mapper;

import static almero.connector.salesforce.utils.SalesforceObjectUtilsTest.field;
import static almero.connector.salesforce.utils.SalesforceObjectUtilsTest.utils;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.FieldType;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import almero.connector.dataset.Dataset;
import almero.connector.property.StringPropertyValue;

class SalesforceDatasetMapperTest {

    @Test
    void mapsReferencesFormulasAndForeignKeys() {
        // WhatId references two objects, so one field must give two foreign keys.
        Field what = field("WhatId", FieldType.reference, false, "Account", "ns__Bar__c");
        what.setRelationshipName("What");
        // This formula must not show up: the expected properties of WhatId hold only its
        // reference.
        what.setCalculatedFormula("IGNORED");
        Field converted = field("ConvertedContactId", FieldType.reference, false, "Contact");
        Field outside = field("Bar__c", FieldType.reference, true, "ns__Bar__c");
        Field total = field("Total__c", FieldType.currency, true);
        total.setCalculatedFormula("Amount__c * 2");
        DescribeSObjectResult task = new DescribeSObjectResult();
        task.setName("Task");
        task.setFields(new Field[]{what, converted, outside, total});

        Dataset dataset = SalesforceDatasetMapper.from(task, utils(Map.of()));

        // Expected per field: WhatId and ConvertedContactId record only their first target under
        // References, the custom reference Bar__c gets no properties, and Total__c gets its
        // formula.
        assertEquals(List.of(Map.of("References", new StringPropertyValue("Account")), Map.of("References", new StringPropertyValue("Contact")),
                        Map.of(), Map.of("Formula", new StringPropertyValue("Amount__c * 2"))),
                dataset.getFields().stream().map(almero.connector.field.Field::getProperties).collect(Collectors.toList()));
        // Keys take the relationship name when set (What) and the field name otherwise
        // (ConvertedContactId); WhatId gives one key per target, ns__Bar__c included, while Bar__c
        // gives none.
        assertEquals(List.of("What Account", "What ns__Bar__c", "ConvertedContactId Contact"),
                dataset.getForeignKeys().stream().map(key -> key.getName() + " "
                        + key.getTargetDatasetIdentifier().getUniquePropertyValue("table").orElseThrow()).collect(Collectors.toList()));
    }

    @Test
    void mapsMultivaluedAndMissingTypes() {
        // address, combobox and multipicklist count as multivalued; picklist and a missing type do
        // not.
        assertEquals(List.of(true, true, true, false, false), List.of(SalesforceDatasetMapper.isMultivalued(FieldType.address),
                SalesforceDatasetMapper.isMultivalued(FieldType.combobox), SalesforceDatasetMapper.isMultivalued(FieldType.multipicklist),
                SalesforceDatasetMapper.isMultivalued(FieldType.picklist), SalesforceDatasetMapper.isMultivalued(null)));
        assertNull(SalesforceDatasetMapper.convertToDataType(null));
    }

    @Test
    void showsABlankKeyPrefixAsNotAvailable() {
        DescribeSObjectResult history = new DescribeSObjectResult();
        // A prefix of one space counts as blank.
        history.setKeyPrefix(" ");

        // Properties must hold only Key Prefix, with "N/A" for the blank prefix; the object has no
        // name or fields set.
        assertEquals(Map.of("Key Prefix", new StringPropertyValue("N/A")), SalesforceDatasetMapper.from(history, utils(Map.of())).getProperties());
    }
}
