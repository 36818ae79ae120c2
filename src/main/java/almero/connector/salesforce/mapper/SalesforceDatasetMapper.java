/*
 * Turns one object's describe result into a Dataset. Fields that pass the SalesforceObjectUtils
 * filters become Field entries through SalesforceFieldMapper. Qualifying reference fields become
 * foreign keys, and the object's key prefix becomes a display property. Tables and fields are
 * named by single-property identifiers under the "table" and "field" keys, and the primary key of
 * every dataset is the field "Id". The type table and the multivalue check below are
 * package-visible and are used by the field mapper.
 */
package almero.connector.salesforce.mapper;

import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.FieldType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import almero.connector.common.ItemIdentifier;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.dataset.DataType;
import almero.connector.dataset.Dataset;
import almero.connector.dataset.ForeignKey;
import almero.connector.field.Field;
import almero.connector.property.PropertyValue;
import almero.connector.property.StringPropertyValue;
import almero.connector.salesforce.config.SalesforceDisplayProperties;
import almero.connector.salesforce.utils.ItemIdentifierUtils;
import almero.connector.salesforce.utils.SalesforceObjectUtils;

public class SalesforceDatasetMapper {

    private static final SimpleLogger log = SimpleLogger.of(SalesforceDatasetMapper.class);

    /**
     * The field and inventory mappers build identifiers with these same keys, so a table or field
     * identified here matches one identified there.
     */
    public static final String ID_SCHEMA_KEY = "schema";
    public static final String ID_TABLE_KEY = "table";
    public static final String ID_FIELD_KEY = "field";
    public static final String DATASET_PK_VALUE = "Id";
    public static final String LABEL_KEY = "objectLabel";

    /**
     * Foreign keys and fields come from two separate passes over the same describe fields, and
     * their counts are logged at debug level. The object's API name becomes both the id and the
     * name, its label becomes the description, and the primary key is always the single field
     * "Id".
     */
    public static Dataset from(DescribeSObjectResult source, SalesforceObjectUtils salesforceUtils) {
        List<ForeignKey> foreignKeys = getForeignKeys(source, salesforceUtils);
        List<Field> fields = getFields(source, salesforceUtils);

        log.entry("salesforce_dataset_mapping")
            .with("source", source.getName()).with("fields", fields.size()).with("foreignKeys", foreignKeys.size())
            .debug();

        return Dataset.builder()
            .id(ItemIdentifierUtils.toIdentifier(ID_TABLE_KEY, source.getName()))
            .description(source.getLabel())
            .fields(fields)
            .foreignKeys(foreignKeys)
            .name(source.getName())
            .primaryKeyIdentifiers(ItemIdentifierUtils.toIdentifier(ID_FIELD_KEY, DATASET_PK_VALUE))
            .properties(getProperties(source))
            .build();
    }

    private static Map<String, PropertyValue> getProperties(DescribeSObjectResult source) {
        // A null or blank key prefix is shown as "N/A", so the dataset always carries this
        // property.
        String keyPrefixValue = StringUtils.defaultIfBlank(source.getKeyPrefix(), "N/A");

        return Map.of(
            SalesforceDisplayProperties.KEY_PREFIX.getName(), new StringPropertyValue(keyPrefixValue)
        );
    }

    /**
     * Each retained reference field yields one foreign key per entry in its reference-to list,
     * although shouldRetrieveReferenceField tests only the first target. A field pointing at two
     * objects therefore produces two keys with the same name.
     */
    private static List<ForeignKey> getForeignKeys(DescribeSObjectResult source, SalesforceObjectUtils salesforceUtils) {
        return Arrays.stream(source.getFields())
            .filter(salesforceUtils::shouldRetrieveReferenceField)
            .flatMap(f -> Arrays.stream(f.getReferenceTo()).map(r -> toForeignKey(f, r)))
            .collect(Collectors.toList());
    }

    /**
     * The key is named after the relationship name, or the field name when that is null. For
     * example, field "AccountId" with relationship "Account" gives key "Account", running from
     * field AccountId to table Account, field Id; the target "Id" matches the primary key set in
     * from.
     */
    public static ForeignKey toForeignKey(com.sforce.soap.partner.Field field, String targetObjectName) {
        String foreignKeyName = Optional.ofNullable(field.getRelationshipName()).orElse(field.getName());
        return ForeignKey.builder()
            .name(foreignKeyName)
            .sourceFieldIdentifiers(ItemIdentifierUtils.toIdentifier(ID_FIELD_KEY, field.getName()))
            .targetDatasetIdentifier(ItemIdentifierUtils.toIdentifier(ID_TABLE_KEY, targetObjectName))
            .targetFieldIdentifiers(ItemIdentifierUtils.toIdentifier(ID_FIELD_KEY, DATASET_PK_VALUE))
            .build();
    }

    private static List<Field> getFields(DescribeSObjectResult source, SalesforceObjectUtils salesforceUtils) {
        // The counter advances only for fields that pass the filter, so nativeIndex is a 0-based
        // position among kept fields, not among describe fields. For example, Id, then a dropped
        // audit field, then Email gives Email index 1; the stream is sequential, so indexes follow
        // the describe order.
        AtomicInteger index = new AtomicInteger(0);

        return Arrays.stream(source.getFields())
            .filter(field -> {
                return salesforceUtils.shouldRetrieveReferenceField(field)
                    || salesforceUtils.shouldRetrieveField(field);
            })
            .map(field -> SalesforceFieldMapper.from(field, index.getAndIncrement(), salesforceUtils))
            .collect(Collectors.toList());
    }

    /**
     * A null type counts as single-valued.
     */
    static boolean isMultivalued(FieldType type) {
        if (type == null) {
            return false;
        }

        switch (type) {
            case address:
            case combobox:
            case multipicklist:
                return true;

            default:
                return false;
        }
    }

    /**
     * HashMap.get finds no entry for a null type or for any FieldType missing from the table, so
     * this returns null for those.
     */
    static DataType convertToDataType(FieldType source) {
        return FIELD_TYPE_TO_DATATYPE.get(source);
    }

    static final Map<FieldType, DataType> FIELD_TYPE_TO_DATATYPE = new HashMap<>();

    static {
        // Currency and percent become Double, id and reference become String, and compound address
        // and complexvalue become Struct.
        FIELD_TYPE_TO_DATATYPE.put(FieldType._boolean, DataType.Boolean);
        FIELD_TYPE_TO_DATATYPE.put(FieldType._double, DataType.Double);
        FIELD_TYPE_TO_DATATYPE.put(FieldType._int, DataType.Integer);
        FIELD_TYPE_TO_DATATYPE.put(FieldType._long, DataType.Long);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.address, DataType.Struct);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.anyType, DataType.Unknown);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.base64, DataType.Byte);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.combobox, DataType.String);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.complexvalue, DataType.Struct);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.currency, DataType.Double);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.datacategorygroupreference, DataType.String);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.date, DataType.Date);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.datetime, DataType.Timestamp);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.email, DataType.String);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.encryptedstring, DataType.String);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.floatarray, DataType.Float);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.id, DataType.String);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.json, DataType.String);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.location, DataType.String);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.multipicklist, DataType.String);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.percent, DataType.Double);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.phone, DataType.String);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.picklist, DataType.String);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.reference, DataType.String);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.string, DataType.String);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.textarea, DataType.String);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.time, DataType.Time);
        FIELD_TYPE_TO_DATATYPE.put(FieldType.url, DataType.String);
    }

}
