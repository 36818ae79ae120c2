/*
 * Converts one describe field into a Field, reusing the dataset mapper's identifier key, type
 * table and multivalue check. It attaches a display property listing referenced objects, or else
 * the field's formula. The caller supplies the field's index among the retained fields.
 */
package almero.connector.salesforce.mapper;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import almero.connector.common.IdentificationProperty;
import almero.connector.common.ItemIdentifier;
import almero.connector.field.Field;
import almero.connector.property.PropertiesBuilder;
import almero.connector.property.PropertyValue;
import almero.connector.salesforce.config.SalesforceDisplayProperties;
import almero.connector.salesforce.utils.SalesforceObjectUtils;

public class SalesforceFieldMapper {

    /**
     * A field is nullable unless it reports nillable as false. nativeType keeps the platform's
     * type name next to the mapped DataType, which is null for unmapped types.
     */
    public static Field from(com.sforce.soap.partner.Field sourceField, int index, SalesforceObjectUtils salesforceUtils) {
        String name = sourceField.getName();

        return Field.builder()
            .id(ItemIdentifier.of(IdentificationProperty.of(SalesforceDatasetMapper.ID_FIELD_KEY, name)))
            .dataType(SalesforceDatasetMapper.convertToDataType(sourceField.getType()))
            .description(sourceField.getLabel())
            .multivalued(SalesforceDatasetMapper.isMultivalued(sourceField.getType()))
            .name(name)
            .nativeIndex(index)
            .nativeType(sourceField.getType().name())
            .nullable(BooleanUtils.isNotFalse(sourceField.getNillable()))
            .properties(getProperties(sourceField, salesforceUtils))
            .build();
    }

    private static Map<String, PropertyValue> getProperties(com.sforce.soap.partner.Field sourceField, SalesforceObjectUtils salesforceUtils) {
        PropertiesBuilder properties = new PropertiesBuilder();

        // Only reference targets that pass shouldIncludeObjectByName are listed, joined with ", ".
        // For example, targets Account and Contact give "Account, Contact". If every target is
        // filtered out, the property is left off. A formula is recorded only for fields with no
        // reference targets.
        if (ArrayUtils.isNotEmpty(sourceField.getReferenceTo())) {
            String references = Arrays.stream(sourceField.getReferenceTo())
                    .filter(salesforceUtils::shouldIncludeObjectByName)
                    .collect(Collectors.joining(", "));

            if (StringUtils.isNotBlank(references)) {
                properties.put(SalesforceDisplayProperties.REFERENCES, references);
            }
        } else if (StringUtils.isNotBlank(sourceField.getCalculatedFormula())) {
            properties.put(SalesforceDisplayProperties.FORMULA, sourceField.getCalculatedFormula());
        }

        return properties.build();
    }
}
