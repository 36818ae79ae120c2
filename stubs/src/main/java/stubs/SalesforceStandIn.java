// Stand-in for Salesforce's SOAP partner API: an HTTP server on 127.0.0.1 that answers the partner
// client's login, describeGlobal and describeSObject calls from an org model file read at start.
package stubs;

import com.sforce.soap.partner.DescribeGlobalResponse_element;
import com.sforce.soap.partner.DescribeGlobalResult;
import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.DescribeSObjectResponse_element;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.FieldType;
import com.sforce.soap.partner.LoginResponse_element;
import com.sforce.soap.partner.LoginResult;
import com.sforce.soap.partner.fault.ApiFault;
import com.sforce.soap.partner.fault.ExceptionCode;
import com.sforce.soap.partner.fault.InvalidSObjectFault;
import com.sforce.soap.partner.fault.LoginFault;
import com.sforce.soap.partner.fault.UnexpectedErrorFault;
import com.sforce.ws.bind.TypeMapper;
import com.sforce.ws.parser.XmlOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The org model is a text file, one record a line, cells split by '|', '#' starting a comment:
 * <pre>
 * user|username|password|security token
 * object|name|label|keyPrefix|custom|customSetting
 * field|name|label|type|nillable|custom|referenceTo (comma list)|relationshipName|calculatedFormula
 * </pre>
 * Each field belongs to the object line above it. Start: {@code SalesforceStandIn <port> <model file>}.
 */
public class SalesforceStandIn {
    /**
     * Serves partner-API SOAP calls over loopback: start reads the org model, handle parses each
     * request envelope, and answer dispatches on the first child of the SOAP Body to login,
     * describeGlobal or describeSObject, where login records the session IDs that the other two
     * calls check.
     */
    public static final String PATH = "/services/Soap/u/62.0";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String PARTNER_NS = "urn:partner.soap.sforce.com";
    private static final String FAULT_NS = "urn:fault.partner.soap.sforce.com";

    private final Map<String, DescribeSObjectResult> objects = new LinkedHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final TypeMapper typeMapper = new TypeMapper();
    private String[] user;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        SalesforceStandIn standIn = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Salesforce stand-in listening at " + standIn.url());
    }

    public static SalesforceStandIn start(int port, Path model) throws IOException {
        SalesforceStandIn standIn = new SalesforceStandIn();
        standIn.readModel(model);
        standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        standIn.server.createContext(PATH, standIn::handle);
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void readModel(Path model) throws IOException {
        DescribeSObjectResult object = null;
        for (String line : Files.readAllLines(model)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\\|", -1);
            switch (cells[0]) {
                case "user":
                    user = cells;
                    break;
                case "object":
                    object = new DescribeSObjectResult();
                    object.setName(cells[1]);
                    object.setLabel(cells[2]);
                    object.setKeyPrefix(cells[3]);
                    object.setCustom(Boolean.parseBoolean(cells[4]));
                    object.setCustomSetting(Boolean.parseBoolean(cells[5]));
                    objects.put(object.getName(), object);
                    break;
                case "field":
                    Field field = new Field();
                    field.setName(cells[1]);
                    field.setLabel(cells[2]);
                    field.setType(FieldType.valueOf(FieldType.valuesToEnums.get(cells[3])));
                    field.setNillable(Boolean.parseBoolean(cells[4]));
                    field.setCustom(Boolean.parseBoolean(cells[5]));
                    field.setReferenceTo(cells[6].isEmpty() ? new String[0] : cells[6].split(","));
                    field.setRelationshipName(cells[7].isEmpty() ? null : cells[7]);
                    field.setCalculatedFormula(cells[8].isEmpty() ? null : cells[8]);
                    object.setFields(Stream.concat(Stream.of(object.getFields()), Stream.of(field)).toArray(Field[]::new));
                    break;
                default:
                    throw new IOException("Unknown model line: " + line);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(body).getDocumentElement();
            Element call = (Element) envelope.getElementsByTagNameNS(SOAP_NS, "Body").item(0).getFirstChild();
            answer(exchange, envelope, call);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange, Element envelope, Element call) throws IOException {
        String operation = call.getLocalName();
        if (operation.equals("login")) {
            if (!user[1].equals(text(call, "username")) || !(user[2] + user[3]).equals(text(call, "password"))) {
                fault(exchange, new LoginFault(), ExceptionCode.INVALID_LOGIN,
                        "Invalid username, password, security token; or user locked out.");
                return;
            }
            LoginResult result = new LoginResult();
            result.setSessionId(UUID.randomUUID().toString());
            result.setServerUrl(url());
            // Every login gets this same fixed user ID, whereas Salesforce returns the ID of the
            // user who logged in.
            result.setUserId("005000000000001AAA");
            // Sessions are kept until the server stops and never time out, unlike Salesforce
            // sessions, which expire after inactivity.
            sessions.add(result.getSessionId());
            LoginResponse_element response = new LoginResponse_element();
            response.setResult(result);
            respond(exchange, 200, out -> response.write(new QName(PARTNER_NS, "loginResponse"), out, typeMapper));
        } else if (!sessions.contains(text(envelope, "sessionId"))) {
            fault(exchange, new UnexpectedErrorFault(), ExceptionCode.INVALID_SESSION_ID,
                    "Invalid Session ID found in SessionHeader: Illegal Session");
        } else if (operation.equals("describeGlobal")) {
            DescribeGlobalResult result = new DescribeGlobalResult();
            result.setSobjects(objects.values().stream().map(SalesforceStandIn::globalEntry)
                    .toArray(DescribeGlobalSObjectResult[]::new));
            DescribeGlobalResponse_element response = new DescribeGlobalResponse_element();
            response.setResult(result);
            respond(exchange, 200, out -> response.write(new QName(PARTNER_NS, "describeGlobalResponse"), out, typeMapper));
        } else if (operation.equals("describeSObject")) {
            String name = text(call, "sObjectType");
            // The lookup is case-sensitive, while Salesforce matches sObject type names regardless
            // of case.
            if (!objects.containsKey(name)) {
                fault(exchange, new InvalidSObjectFault(), ExceptionCode.INVALID_TYPE,
                        "sObject type '" + name + "' is not supported.");
                return;
            }
            DescribeSObjectResponse_element response = new DescribeSObjectResponse_element();
            response.setResult(objects.get(name));
            respond(exchange, 200, out -> response.write(new QName(PARTNER_NS, "describeSObjectResponse"), out, typeMapper));
        } else {
            // An unknown operation throws here instead of being answered with a SOAP fault, as
            // Salesforce does.
            throw new IOException("Unsupported call: " + operation);
        }
    }

    /**
     * Copies only name, label, custom and customSetting, so properties that Salesforce fills for
     * each entry, such as keyPrefix and queryable, stay unset.
     */
    private static DescribeGlobalSObjectResult globalEntry(DescribeSObjectResult object) {
        DescribeGlobalSObjectResult entry = new DescribeGlobalSObjectResult();
        entry.setName(object.getName());
        entry.setLabel(object.getLabel());
        entry.setCustom(object.getCustom());
        entry.setCustomSetting(object.getCustomSetting());
        return entry;
    }

    private static String text(Element parent, String localName) {
        var elements = parent.getElementsByTagNameNS("*", localName);
        return elements.getLength() == 0 ? null : elements.item(0).getTextContent();
    }

    private void fault(HttpExchange exchange, ApiFault fault, ExceptionCode code, String message) throws IOException {
        fault.setExceptionCode(code);
        fault.setExceptionMessage(message);
        respond(exchange, 500, out -> {
            out.writeStartTag(SOAP_NS, "Fault");
            out.writeStringElement("", "faultcode", "sf:" + code);
            out.writeStringElement("", "faultstring", code + ": " + message);
            out.writeStartTag("", "detail");
            fault.write(new QName(FAULT_NS, fault.getClass().getSimpleName()), out, typeMapper);
            out.writeEndTag("", "detail");
            out.writeEndTag(SOAP_NS, "Fault");
        });
    }

    private interface BodyWriter {
        void write(XmlOutputStream out) throws IOException;
    }

    private void respond(HttpExchange exchange, int status, BodyWriter body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XmlOutputStream out = new XmlOutputStream(bytes, false);
        out.startDocument();
        out.setPrefix("soapenv", SOAP_NS);
        out.setPrefix("sf", FAULT_NS);
        out.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        out.writeStartTag(SOAP_NS, "Envelope");
        out.writeStartTag(SOAP_NS, "Body");
        body.write(out);
        out.writeEndTag(SOAP_NS, "Body");
        out.writeEndTag(SOAP_NS, "Envelope");
        out.endDocument();
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.size());
        exchange.getResponseBody().write(bytes.toByteArray());
    }
}
