/*
 * Wraps a PartnerConnection with the two describe calls the connector needs, routing both through
 * sessionHandling so that a remote failure is logged and turned into an empty result instead of
 * thrown. When Salesforce reports an invalid session id, the client logs in again with the
 * username and password from the ConnectorConfig, installs the new session header on the shared
 * connection and retries the call once.
 */
package almero.connector.salesforce.client;

import com.sforce.soap.partner.DescribeGlobalResult;
import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.IDescribeGlobalSObjectResult;
import com.sforce.soap.partner.LoginResult;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.soap.partner.fault.ExceptionCode;
import com.sforce.soap.partner.fault.UnexpectedErrorFault;
import com.sforce.ws.ConnectionException;
import com.sforce.ws.ConnectorConfig;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;

import almero.connector.commons.log.SimpleLogger;

public class SalesforceClient {
    private static final SimpleLogger log = SimpleLogger.of(SalesforceClient.class);
    private final PartnerConnection partnerConnection;
    private final ConnectorConfig connectorConfig;

    public SalesforceClient(PartnerConnection partnerConnection, ConnectorConfig connectorConfig) {
        this.partnerConnection = Objects.requireNonNull(partnerConnection, "partnerConnection cannot be null");
        this.connectorConfig = Objects.requireNonNull(connectorConfig, "connectorConfig cannot be null");
    }

    private <T> Optional<T> sessionHandling(Callable<T> callable) {
        try {
            // A null return from the call is folded into an empty Optional, the same as a failure.
            return Optional.ofNullable(callable.call());
        } catch (ConnectionException ex) {
            if (isInvalidSessionFault(ex)) {
                // Only an UnexpectedErrorFault whose code is INVALID_SESSION_ID triggers a
                // re-login; any other ConnectionException is logged and gives an empty result.
                return handleInvalidSession(callable, ex);
            }
            log.entry("salesforce_client_error")
                    .with("exception", ex.getMessage())
                    .error(ex);
            return Optional.empty();
        } catch (Exception e) {
            log.entry("salesforce_client_error")
                    .with("exception", e.getMessage())
                    .error(e);
            return Optional.empty();
        }
    }

    private boolean isInvalidSessionFault(ConnectionException ex) {
        if (!(ex instanceof UnexpectedErrorFault)) {
            return false;
        }
        return ((UnexpectedErrorFault) ex).getExceptionCode() == ExceptionCode.INVALID_SESSION_ID;
    }

    private <T> Optional<T> handleInvalidSession(Callable<T> callable, Exception ex) {
        try {
            log.entry("salesforce_handle_invalid_session")
                    .with("exception", ex.getMessage())
                    .debug();
            LoginResult login = partnerConnection.login(connectorConfig.getUsername(), connectorConfig.getPassword());
            // The new session id must be set on the shared connection before retrying, otherwise
            // the retry would carry the expired session again.
            partnerConnection.setSessionHeader(login.getSessionId());
            // This retry is the only one: any failure here, including another invalid session, is
            // caught below and gives an empty result.
            return Optional.ofNullable(callable.call());
        } catch (Exception e) {
            log.entry("salesforce_handle_invalid_session")
                    .with("exception", e.getMessage())
                    .error();
            return Optional.empty();
        }
    }

    public final List<DescribeGlobalSObjectResult> retrieveItemInventory() {
        DescribeGlobalResult describeGlobal = sessionHandling(partnerConnection::describeGlobal).orElseGet(
                () -> {
                    // On failure an empty describe result is built, so the method returns an empty
                    // list rather than null.
                    DescribeGlobalResult defaultValue = new DescribeGlobalResult();
                    defaultValue.setSobjects(new IDescribeGlobalSObjectResult[]{});
                    return defaultValue;
                }
        );

        // List.of wraps the array in an unmodifiable list.
        return List.of(describeGlobal.getSobjects());
    }

    public DescribeSObjectResult retrieveDataset(String tableName) {
        // A failed describe yields null, so that no dataset is made from it.
        return sessionHandling(() -> partnerConnection.describeSObject(tableName)).orElse(null);
    }

}
