/*
 * Stands in for the salon's ERP SOAP web service (AndroidWebService.asmx), which can't be had here.
 *
 * An HTTP server on 127.0.0.1 that takes the SOAP 1.1 calls the app sends: JAVAcall(objstr),
 * JAVAcallWithTable(objstr, columns), JAVACallMail(objstr) and JAVACallMailSend(objstr). objstr is
 * a procedure name and its values joined with "{{{" (the text "null" is no value); the mail calls
 * carry only values. Each procedure runs against the server's own tables, seeded at start from a
 * data file, and answers with a .NET DataSet: a schema, then a diffgram whose NewDataSet holds one
 * Table, Table1, ... element per row of each result set (no rows: an empty diffgram). Mails are
 * appended to an outbox file.
 *
 * Settings (system properties): salon.data, the seed file (stubs/service/salon-data.txt);
 * salon.outbox, the outbox file (outbox.txt). On its own:
 *   java stubs/service/salon/SalonService.java [port]
 */
package salon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SalonService {
	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String NAMESPACE = "http://service.example/";

	final File data;
	final File outbox;
	final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
	final Map<String, List<String>> columns = new LinkedHashMap<>();
	final SecureRandom random = new SecureRandom();
	HttpServer server;

	public SalonService(File data, File outbox) throws IOException {
		this.data = data;
		this.outbox = outbox;
		reset();
	}

	public static void main(String[] args) throws IOException {
		SalonService service = new SalonService(
				new File(System.getProperty("salon.data", "stubs/service/salon-data.txt")),
				new File(System.getProperty("salon.outbox", "outbox.txt")));
		int port = service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Salon stand-in service on http://127.0.0.1:" + port
				+ "/app/AndroidWebService.asmx, mails to " + service.outbox.getAbsolutePath());
	}

	/** Starts listening on 127.0.0.1 (port 0: any free port) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	/** Reloads the seed data and empties the outbox. */
	public synchronized void reset() throws IOException {
		tables.clear();
		columns.clear();
		String table = null;
		List<Map<String, String>> rows = null;
		List<String> names = null;
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				table = line.substring(1, line.length() - 1);
				rows = new ArrayList<>();
				tables.put(table, rows);
				names = null;
			} else if (names == null) {
				names = Arrays.asList(line.split("\t"));
				columns.put(table, names);
			} else {
				String[] fields = line.split("\t", -1);
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < names.size(); i++) {
					row.put(names.get(i), i < fields.length ? fields[i] : "");
				}
				rows.add(row);
			}
		}
		Files.write(outbox.toPath(), new byte[0]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = "";
		String reply;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(in).getDocumentElement()
					.getElementsByTagNameNS(SOAP, "Body").item(0);
			Element call = child(body, null);
			method = call.getLocalName();
			String objstr = child(call, "objstr").getTextContent();
			List<List<Map<String, String>>> sets;
			synchronized (this) {
				sets = run(method, objstr);
			}
			reply = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
					+ dataSet(sets) + "</" + method + "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
					+ escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
				+ "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Element child(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) {
				return (Element) node;
			}
		}
		throw new IllegalArgumentException("missing element " + name);
	}

	/** Runs one call; the result is a list of result sets, each a list of rows. */
	public List<List<Map<String, String>>> run(String method, String objstr) throws IOException {
		String[] parts = objstr.split("\\{\\{\\{", -1);
		String[] v = new String[parts.length];
		for (int i = 0; i < parts.length; i++) {
			v[i] = "null".equals(parts[i]) ? null : parts[i];
		}
		if (method.equals("JAVACallMail")) {
			mail(setting("SalonEmail"), v[0], v[1], v[2], v[3]);
			return sets();
		}
		if (method.equals("JAVACallMailSend")) {
			mail(v[0], v[1], v[2], v[3], v[4]);
			return sets();
		}
		if (!method.equals("JAVAcall") && !method.equals("JAVAcallWithTable")) {
			throw new IllegalArgumentException("unknown method " + method);
		}
		String procedure = parts[0];
		v = Arrays.copyOfRange(v, 1, v.length);
		switch (procedure) {
		case "EP_UserMaster_Select_UserName_Android":
			return login(v);
		case "EP_UserLogin_Update_ForLogout":
			for (Map<String, String> row : find("Login", "UserLoginID", v[0])) {
				if (row.get("UserMasterID").equals(v[1])) {
					row.put("LogoutOn", new Date().toString());
				}
			}
			return sets();
		case "EP_R_RegistrationMaster_Insert_ForCustomerRegistration":
			return register(v[3], v[7], v[10], v[18], v[19]);
		case "TemplateMaster_Select_sysTemplates":
			return sets(select(find("Template", "TemplateName", v[0]), "SubjectLine", "Description", "Header", "Footer"));
		case "MK_FrontEndInquiryMaster_Select_ForLevel":
			return sets(select(tables.get("Level"), "LevelMasterID", "Name"));
		case "MK_FrontEndInquiryMaster_Insert":
			return book(v);
		case "EP_UserRegistrationMaster_Select_ForClient":
			return sets(choices(tables.get("Registration"), "RegistrationMasterID", "R"));
		case "MK_FrontEndInquiryMaster_Select_ForClient_Android":
			return sets(page(select(v[3] == null ? tables.get("Appointment") : find("Appointment", "ClientReferenceID", v[3]),
					"FrontEndInquiryMasterID", "Remarks", "StatusFlag", "FICode", "ClientName", "AppointmentDate1"), v[1], v[2]));
		case "EP_R_RegistrationMaster_Select_ByUserMaster_ForDDL":
			return sets(choices(find("User", "UserTypeMasterID", v[2]), "UserMasterID", "U"));
		case "UT_TroubleShootingMaster_Insert":
			return addQuery(v);
		case "UT_TroubleShootingMaster_Select_ForGrid_Android":
			List<Map<String, String>> grid = new ArrayList<>();
			for (Map<String, String> row : v[4] == null ? tables.get("Query") : find("Query", "ClientUserID", v[4])) {
				grid.add(row("TroubleShootingMasterID", row.get("TroubleShootingMasterID"), "Subject",
						row.get("Subject"), "StatusFlag", row.get("StatusFlag"), "Code", row.get("Code"), "Name",
						client(row).get("Name")));
			}
			return sets(page(grid, v[1], v[2]));
		case "UT_TroubleShootingMaster_Select_ByTroubleShootingMasterID":
			Map<String, String> query = new LinkedHashMap<>(query(v[0]));
			query.put("ClientName", client(query).get("Name"));
			query.put("ClientEmail", client(query).get("Email"));
			return sets(Arrays.asList(query));
		case "UT_TroubleShootingMaster_Update":
			return answer(v);
		case "UT_TroubleShootingMaster_Update_ForReviewFlag":
			query(v[0]).put("ReviewFlag1", v[1]);
			return message("Thank you for rating the answer.", v[0]);
		case "UT_TroubleShootingMaster_Update_ForReviewDescription":
			query(v[0]).put("ReviewDescription", v[1]);
			query(v[0]).put("ReviewDescriptionFlag", "1");
			return message("Thank you for your feedback.", v[0]);
		case "Sp_Insert_SystemLog_Android":
			insert("SystemLog", "UserMasterID", v[1], "Action", v[3], "PageName", v[4], "Device", v[5],
					"LoggedOn", new Date().toString());
			return sets();
		default:
			throw new IllegalArgumentException("unknown procedure " + procedure);
		}
	}

	private List<List<Map<String, String>>> login(String[] v) {
		Map<String, String> user = null;
		for (Map<String, String> row : find("User", "UserName", v[0])) {
			if (row.get("Password").equals(v[1])) {
				user = row;
			}
		}
		if (user == null) {
			return sets();
		}
		Map<String, String> type = find("UserType", "UserTypeMasterID", user.get("UserTypeMasterID")).get(0);
		Map<String, String> login = insert("Login", "UserMasterID", user.get("UserMasterID"), "IP", v[2],
				"Device", v[4] + " " + v[5], "LoginOn", new Date().toString());
		List<List<Map<String, String>>> sets = sets(
				Arrays.asList(row("UserMasterID", user.get("UserMasterID"), "UserType", type.get("FixUserFlag"),
						"UserNameWithUserType", user.get("Name") + " | " + type.get("Name"), "Email",
						user.get("Email"), "SiteID", user.get("SiteID"), "UserReferenceID",
						user.get("UserReferenceID"))),
				select(Arrays.asList(login), "UserLoginID"));
		for (Map<String, String> userType : tables.get("UserType")) {
			sets.add(select(Arrays.asList(userType), "UserTypeMasterID", "FixUserFlag"));
		}
		return sets;
	}

	private List<List<Map<String, String>>> register(String name, String date, String address, String phone,
			String email) {
		for (Map<String, String> row : tables.get("Registration")) {
			if (row.get("Name").equalsIgnoreCase(name) || row.get("Email").equalsIgnoreCase(email)) {
				return message(name + " or " + email + " is already registered.", "-1");
			}
		}
		if (!find("User", "UserName", name).isEmpty()) {
			return message(name + " is already registered.", "-1");
		}
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
		}
		Map<String, String> registration = insert("Registration", "Name", name, "DateOfBirth", date, "Address",
				address, "ContactNo", phone, "Email", email);
		String clientType = find("UserType", "FixUserFlag", "3").get(0).get("UserTypeMasterID");
		insert("User", "UserName", name, "Password", password.toString(), "UserTypeMasterID", clientType, "Name",
				name, "Email", email, "SiteID", "1", "UserReferenceID", registration.get("RegistrationMasterID"));
		return message("Registration is done. Your login details are mailed to " + email + ".", password.toString());
	}

	private List<List<Map<String, String>>> book(String[] v) {
		String name = v[0], contact = v[1], email = v[2], reference = v[12] == null ? "0" : v[12];
		if (!reference.equals("0")) {
			List<Map<String, String>> registration = find("Registration", "RegistrationMasterID", reference);
			if (registration.isEmpty()) {
				return message("No client " + reference + " is registered.", "-1");
			}
			name = registration.get(0).get("Name");
			contact = registration.get(0).get("ContactNo");
			email = registration.get(0).get("Email");
		}
		List<String> services = new ArrayList<>();
		for (String[] row : table(v[10])) {
			services.add(row[1]);
		}
		Map<String, String> appointment = insert("Appointment", "ClientName", name, "ContactNo", contact, "Email",
				email, "Remarks", v[4], "AppointmentDate1", v[11], "StatusFlag", "0", "ClientReferenceID", reference,
				"Services", String.join(",", services), "Source", v[9]);
		String code = String.format("FI%04d", Integer.parseInt(appointment.get("FrontEndInquiryMasterID")));
		appointment.put("FICode", code);
		return message("Your appointment " + code + " is booked.", "0");
	}

	private List<List<Map<String, String>>> addQuery(String[] v) {
		Map<String, String> query = insert("Query", "ClientUserID", v[3], "Subject", v[4], "Query", v[5],
				"SubmittedBy", v[6], "StatusFlag", "0", "ReviewFlag1", "-1", "ReviewDescriptionFlag", "0",
				"CreatedBy", v[9], "Attachments", String.valueOf(table(v[13]).size()));
		String code = String.format("TS%04d", Integer.parseInt(query.get("TroubleShootingMasterID")));
		query.put("Code", code);
		return message("Your query " + code + " is saved.", query.get("TroubleShootingMasterID"));
	}

	private List<List<Map<String, String>>> answer(String[] v) {
		Map<String, String> query = query(v[0]);
		query.putAll(row("Subject", v[2], "Query", v[3], "SubmittedBy", v[4], "Answer", v[5], "AnswerConfirmedBy",
				v[6], "StatusFlag", v[7], "Remarks", v[9], "AnsweredBy", v[10]));
		return message("Query " + query.get("Code") + " is saved.", query.get("TroubleShootingMasterID"));
	}

	/** Rows of a table value: "#Col#Col#...#$f^f^f$f^f^f$", fields split on "^". */
	private static List<String[]> table(String value) {
		List<String[]> rows = new ArrayList<>();
		String[] parts = value == null ? new String[0] : value.split("\\$");
		for (int i = 1; i < parts.length; i++) {
			if (!parts[i].isEmpty()) {
				rows.add(parts[i].split("\\^", -1));
			}
		}
		return rows;
	}

	private Map<String, String> query(String id) {
		List<Map<String, String>> rows = find("Query", "TroubleShootingMasterID", id);
		if (rows.isEmpty()) {
			throw new IllegalArgumentException("no query " + id);
		}
		return rows.get(0);
	}

	/** The query's client: its registration where it has one, else its user. */
	private Map<String, String> client(Map<String, String> query) {
		List<Map<String, String>> users = find("User", "UserMasterID", query.get("ClientUserID"));
		if (users.isEmpty()) {
			return row("Name", "", "Email", "");
		}
		List<Map<String, String>> registrations = find("Registration", "RegistrationMasterID",
				users.get(0).get("UserReferenceID"));
		return registrations.isEmpty() ? users.get(0) : registrations.get(0);
	}

	private List<Map<String, String>> choices(List<Map<String, String>> rows, String id, String suffix) {
		List<Map<String, String>> result = new ArrayList<>();
		for (Map<String, String> row : rows) {
			result.add(row("Text", row.get("Name"), "Value", row.get(id) + "-" + suffix));
		}
		return result;
	}

	private static List<Map<String, String>> page(List<Map<String, String>> rows, String size, String index) {
		int from = Integer.parseInt(size) * Integer.parseInt(index);
		return rows.subList(Math.min(from, rows.size()), Math.min(from + Integer.parseInt(size), rows.size()));
	}

	private List<Map<String, String>> find(String table, String column, String value) {
		List<Map<String, String>> result = new ArrayList<>();
		for (Map<String, String> row : tables.get(table)) {
			if (row.get(column).equalsIgnoreCase(String.valueOf(value))) {
				result.add(row);
			}
		}
		return result;
	}

	/** Adds a row with the next id in the table's first column; columns not given are empty. */
	private Map<String, String> insert(String table, String... values) {
		List<String> names = columns.get(table);
		int id = 0;
		for (Map<String, String> row : tables.get(table)) {
			id = Math.max(id, Integer.parseInt(row.get(names.get(0))));
		}
		Map<String, String> row = new LinkedHashMap<>();
		for (String name : names) {
			row.put(name, "");
		}
		row.put(names.get(0), String.valueOf(id + 1));
		row.putAll(row(values));
		tables.get(table).add(row);
		return row;
	}

	private String setting(String name) {
		return find("Setting", "Name", name).get(0).get("Value");
	}

	private void mail(String to, String subject, String header, String body, String footer) throws IOException {
		try (Writer out = new FileWriter(outbox, StandardCharsets.UTF_8, true)) {
			out.write("To: " + to + "\nSubject: " + subject + "\nHeader: " + header + "\nBody: " + body
					+ "\nFooter: " + footer + "\n\n");
		}
	}

	private static Map<String, String> row(String... namesAndValues) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			row.put(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
		}
		return row;
	}

	private static List<Map<String, String>> select(List<Map<String, String>> rows, String... names) {
		List<Map<String, String>> result = new ArrayList<>();
		for (Map<String, String> row : rows) {
			Map<String, String> picked = new LinkedHashMap<>();
			for (String name : names) {
				picked.put(name, row.get(name));
			}
			result.add(picked);
		}
		return result;
	}

	@SafeVarargs
	private static List<List<Map<String, String>>> sets(List<Map<String, String>>... sets) {
		return new ArrayList<>(Arrays.asList(sets));
	}

	private static List<List<Map<String, String>>> message(String message, String value) {
		return sets(Arrays.asList(row("Column1", message, "Column2", value)));
	}

	/** A .NET DataSet: the schema of every result set, then a diffgram with their rows. */
	static String dataSet(List<List<Map<String, String>>> sets) {
		StringBuilder schema = new StringBuilder("<xs:schema id=\"NewDataSet\" xmlns=\"\""
				+ " xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">"
				+ "<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\"><xs:complexType>"
				+ "<xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">");
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < sets.size(); i++) {
			String table = i == 0 ? "Table" : "Table" + i;
			schema.append("<xs:element name=\"").append(table).append("\"><xs:complexType><xs:sequence>");
			if (!sets.get(i).isEmpty()) {
				for (String column : sets.get(i).get(0).keySet()) {
					schema.append("<xs:element name=\"").append(column).append("\" type=\"xs:string\" minOccurs=\"0\" />");
				}
			}
			schema.append("</xs:sequence></xs:complexType></xs:element>");
			for (int r = 0; r < sets.get(i).size(); r++) {
				rows.append('<').append(table).append(" diffgr:id=\"").append(table).append(r + 1)
						.append("\" msdata:rowOrder=\"").append(r).append("\">");
				for (Map.Entry<String, String> column : sets.get(i).get(r).entrySet()) {
					String value = column.getValue() == null ? "" : column.getValue();
					rows.append('<').append(column.getKey()).append('>').append(escape(value)).append("</")
							.append(column.getKey()).append('>');
				}
				rows.append("</").append(table).append('>');
			}
		}
		schema.append("</xs:choice></xs:complexType></xs:element></xs:schema>");
		String diffgram = "<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\""
				+ " xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"";
		return schema + diffgram + (rows.length() == 0 ? " />"
				: "><NewDataSet xmlns=\"\">" + rows + "</NewDataSet></diffgr:diffgram>");
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
