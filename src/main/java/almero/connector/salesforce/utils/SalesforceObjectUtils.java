/*
 * Decides, from a SalesforceConfig, which objects and fields are exposed, and builds connector
 * settings from a connection configuration. Objects go through shouldIncludeObjectByName, where
 * explicit inclusion wins, then the managed and system name patterns exclude, then plain custom
 * objects depend on a flag. Fields lose audit and system names unless those are enabled, and
 * custom fields are filtered by prefix, pattern and flag. Reference fields also need the reference
 * type and an included first target.
 */
package almero.connector.salesforce.utils;

import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.FieldType;
import com.sforce.ws.ConnectorConfig;

import java.util.Set;
import java.util.regex.Pattern;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.salesforce.config.SalesforceConfig;
import almero.connector.salesforce.config.SalesforceConfigFileProperty;

public class SalesforceObjectUtils {

    private static final SimpleLogger log = SimpleLogger.of(SalesforceObjectUtils.class);
    private static final Pattern variablePattern = Pattern.compile("\\$\\{?([a-zA-Z0-9_]+)\\}?");
    private final SalesforceConfig config;

    private SalesforceObjectUtils(SalesforceConfig config) {
        this.config = config;
    }

    public static SalesforceObjectUtils of(SalesforceConfig config) {
        return new SalesforceObjectUtils(config);
    }

    /**
     * Custom settings are never inventoried, whatever their name.
     */
    public boolean shouldInventoryObject(DescribeGlobalSObjectResult result) {
        if (result.isCustomSetting()) {
            return false;
        }

        return shouldIncludeObjectByName(result.getName());
    }

    /**
     * Inclusion is checked before exclusion, so with managed prefix "ns__" the name
     * "ns__Invoice__c" is kept although it matches the managed pattern. "Invoice__c" matches
     * neither pattern and is kept only when all custom objects are enabled. An unlisted standard
     * name such as "Holiday" is dropped.
     */
    public boolean shouldIncludeObjectByName(String name) {
        if (isIncludedObject(name)) {
            return true;
        }

        if (isExcludedObject(name)) {
            return false;
        }

        return name.endsWith("__c") && config.isIncludeAllCustomObjects();
    }

    /**
     * The first decisive check wins, and every standard field that survives the audit and system
     * checks is kept. A custom field is kept if it starts with a managed prefix and dropped if it
     * has the namespaced form "ns__Amount__c". Otherwise, as with "Amount__c", it is kept only
     * when all custom fields are enabled.
     */
    public boolean shouldRetrieveField(Field field) {
        if (!config.isIncludeAuditFields() && auditFieldNames.contains(field.getName())) {
            return false;
        }

        if (!config.isIncludeSystemFields() && systemFieldNames.contains(field.getName())) {
            return false;
        }

        if (!field.isCustom()) {
            return true;
        }

        if (config.getManagedPrefixes().stream().anyMatch(v -> field.getName().startsWith(v))) {
            return true;
        }

        if (managedNamePattern.matcher(field.getName()).matches()) {
            return false;
        }

        return field.isCustom() && config.isIncludeAllCustomFields();
    }

    /**
     * Only the first target is tested, and with isIncludedObject rather than the name rule, so the
     * include-all-custom-objects flag never admits a target. A lookup to "Invoice__c" qualifies
     * only if that name is an additional object or starts with a managed prefix.
     */
    public boolean shouldRetrieveReferenceField(Field field) {
        if (field.getReferenceTo().length == 0) {
            return false;
        }

        return FieldType.reference.equals(field.getType())
            && shouldRetrieveField(field)
            && isIncludedObject(field.getReferenceTo()[0]);
    }

    /**
     * The three inclusion results are logged at debug level before being combined.
     */
    private boolean isIncludedObject(String name) {
        boolean containsCRM = coreCrmObjectNames.contains(name);
        boolean isAnAdditionalObject = config.getAdditionalObjects().contains(name);
        boolean startsWithManagedPrefix = config.getManagedPrefixes().stream().anyMatch(name::startsWith);

        log.entry("salesforce_is_include_object")
                .with("containsCRM", containsCRM)
                .with("isAnAdditionalObject", isAnAdditionalObject)
                .with("startsWithManagedPrefix", startsWithManagedPrefix).debug();
        return containsCRM
                || isAnAdditionalObject
                || startsWithManagedPrefix;
    }

    private static boolean isExcludedObject(String name) {
        return managedNamePattern.matcher(name).matches()
            || systemNamePattern.matcher(name).matches();
    }

    /**
     * The managed pattern needs two double-underscore segments ending in "__c": "ns__Invoice__c"
     * matches, "Invoice__c" does not. The system pattern needs a double underscore followed by a
     * character other than lowercase c, as in "Foo__Share" or "Foo__x", so plain "__c" names
     * escape it.
     */
    private static final Pattern managedNamePattern = Pattern.compile("^[a-zA-Z0-9_]+__[a-zA-Z0-9_]+__c$");
    private static final Pattern systemNamePattern = Pattern.compile("^[a-zA-Z0-9_]+__(?![c])[a-zA-Z0-9_]+$");

    /**
     * isIncludedObject treats these names as included regardless of configuration flags.
     */
    static final Set<String> coreCrmObjectNames = Set.of(
        "Account",
        "AccountContactRole",
        "AccountPartner",
        "AccountTeamMember",
        "Approval",
        "Asset",
        "AssociatedLocation",
        "BusinessHours",
        "CallCenter",
        "Campaign",
        "CampaignMember",
        "CampaignMemberStatus",
        "Case",
        "CaseComment",
        "CaseContactRole",
        "CaseMilestone",
        "CaseSolution",
        "CaseTeamMember",
        "CaseTeamRole",
        "CaseTeamTemplate",
        "CaseTeamTemplateMember",
        "Community",
        "Contact",
        "ContentAsset",
        "ContentDocument",
        "ContentFolder",
        "ContentVersion",
        "ContentWorkspace",
        "Contract",
        "ContractLineItem",
        "ContractContactRole",
        "CurrencyType",
        "Entitlement",
        "EntitlementContact",
        "FeedComment",
        "FeedItem",
        "Group",
        "GroupMember",
        "Individual",
        "Lead",
        "LeadStatus",
        "Location",
        "MarketSegment",
        "MilestoneType",
        "Network",
        "Note",
        "Opportunity",
        "OpportunityCompetitor",
        "OpportunityHistory",
        "OpportunityLineItem",
        "OpportunityStage",
        "OpportunityTeamMember",
        "Order",
        "OrderChangeLog",
        "OrderItem",
        "Organization",
        "PartnerNetworkConnection",
        "Pricebook2",
        "PricebookEntry",
        "Product2",
        "QueueRoutingConfig",
        "Question",
        "Quote",
        "QuoteDocument",
        "QuoteLineItem",
        "RecordType",
        "Report",
        "Scorecard",
        "ScorecardMetric",
        "Seller",
        "ServiceChannel",
        "ServiceChannelStatus",
        "ServiceContract",
        "ServiceResource",
        "ServiceResourceSkill",
        "Site",
        "SiteDetail",
        "SlaProcess",
        "Solution",
        "Supplier",
        "SupplierProduct",
        "Swarm",
        "Task",
        "User"
    );

    /**
     * shouldRetrieveField drops these unless audit fields are enabled; systemFieldNames below
     * works the same way with the system-fields flag.
     */
    static final Set<String> auditFieldNames = Set.of(
        "CreatedById",
        "CreatedDate",
        "LastModifiedById",
        "LastModifiedDate"
    );

    static final Set<String> systemFieldNames = Set.of(
        "ConnectionReceivedId",
        "ConnectionSentId",
        "IsDeleted",
        "LastReferencedDate",
        "LastViewedDate",
        "MasterRecordId",
        "SystemModstamp"
    );

    /**
     * The token is optional and defaults to empty. It is appended directly to the password, so a
     * missing token leaves the password unchanged.
     */
    public static ConnectorConfig toConnectorConfig(ConnectionConfiguration conf) {
        ConnectorConfig connectorConfig = new ConnectorConfig();

        String username = conf.getString(SalesforceConfigFileProperty.USERNAME);
        String password = conf.getString(SalesforceConfigFileProperty.PASSWORD);
        String token = conf.getStringOptional(SalesforceConfigFileProperty.TOKEN).orElse("");
        String authEndpoint = conf.getString(SalesforceConfigFileProperty.ENDPOINT);

        connectorConfig.setUsername(username);
        connectorConfig.setPassword(password + token);
        connectorConfig.setAuthEndpoint(authEndpoint);

        return connectorConfig;
    }
}
