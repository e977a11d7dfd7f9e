/*
 * A stand-in for the maker's online services, which cannot be had: a small HTTP server on 127.0.0.1
 * answering the SOAP calls the program sends to its service address (the service.url setting, also
 * the hosting account's link). It routes each call by the namespace of its body element to the update
 * service (UpdateStandIn, urn:renvelia-update), the viewlet hosting service (HostingStandIn,
 * urn:viewletfarm) or the error-report service (ReportStandIn, urn:error-report), and serves release
 * files, published viewlets and the error reports taken over plain GET. The same calls are answered over
 * TLS on a second port (8443, or -Dsecure.port), where the hosting client logs in, with the self-signed
 * certificate for 127.0.0.1 in standin.p12 (password "standin"), which the program's start trusts.
 * It holds no licence service. Start: java renvelia.stubserver.ServiceStandIn PORT RELEASES_DIR [USER:PASSWORD ...]
 */
package renvelia.stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ServiceStandIn {

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	static final String APACHE = "http://xml.apache.org/xml-soap";

	/** A SOAP struct of the called service's namespace, or, with items set, an array of that item type. */
	static final class Struct {
		final String type;
		final Map<String, Object> fields = new LinkedHashMap<String, Object>();
		List<?> items;

		Struct(String type) {
			this.type = type;
		}

		Struct put(String name, Object value) {
			fields.put(name, value);
			return this;
		}

		static Struct array(String itemType, List<?> items) {
			Struct array = new Struct(itemType);
			array.items = items;
			return array;
		}
	}

	/** One call: its method, its parameters by name and the caller's session (the login sets a new one). */
	static final class Request {
		String method;
		final Map<String, Object> params = new LinkedHashMap<String, Object>();
		String session;
	}

	private final HttpServer server;
	private final HttpsServer secure;
	private final String base;
	final UpdateStandIn updates;
	final HostingStandIn hosting;
	final ReportStandIn errorReports = new ReportStandIn();

	public ServiceStandIn(int port, File releases, Map<String, String> accounts) throws IOException {
		this(port, 0, releases, accounts);
	}

	public ServiceStandIn(int port, int securePort, File releases, Map<String, String> accounts) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", securePort), 0);
		char[] password = "standin".toCharArray();
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(ServiceStandIn.class.getResourceAsStream("standin.p12"), password);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		secure.createContext("/", this::handle);
		secure.setExecutor(Executors.newCachedThreadPool());
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		updates = new UpdateStandIn(releases, base + "releases/");
		hosting = new HostingStandIn(accounts, base + "viewlets/");
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> accounts = new LinkedHashMap<String, String>();
		for (int i = 2; i < args.length; i++) {
			int colon = args[i].indexOf(':');
			accounts.put(args[i].substring(0, colon), args[i].substring(colon + 1));
		}
		ServiceStandIn standIn = new ServiceStandIn(Integer.parseInt(args[0]), Integer.getInteger("secure.port", 8443),
				new File(args[1]), accounts);
		standIn.start();
		System.out.println("Service stand-in at " + standIn.getUrl() + ", hosting over TLS at " + standIn.getHostingAddress());
	}

	public void start() {
		server.start();
		secure.start();
	}

	public void stop() {
		server.stop(0);
		secure.stop(0);
	}

	/** The host and port a hosting account holds: the TLS listener. */
	public String getHostingAddress() {
		return "127.0.0.1:" + secure.getAddress().getPort();
	}

	/** The address the program's service.url points at. */
	public String getUrl() {
		return base + "soap";
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				String path = exchange.getRequestURI().getPath();
				byte[] data = path.startsWith("/releases/") ? updates.download(path.substring(10))
						: path.startsWith("/viewlets/") ? hosting.download(path.substring(10))
						: path.equals("/reports/") ? errorReports.list().getBytes(StandardCharsets.UTF_8) : null;
				reply(exchange, data == null ? 404 : 200, path.endsWith(".html") ? "text/html" : "application/octet-stream",
						data == null ? new byte[0] : data);
				return;
			}
			answer(exchange);
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void answer(HttpExchange exchange) throws Exception {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		byte[] envelope = splitParts(exchange.getRequestHeaders().getFirst("Content-Type"),
				exchange.getRequestBody().readAllBytes(), parts);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(envelope)).getDocumentElement();
		Element call = children(children(root).get(children(root).size() - 1)).get(0);
		Request request = new Request();
		request.method = call.getLocalName();
		for (Element param : children(call)) {
			request.params.put(param.getLocalName(), decode(param, parts));
		}
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		request.session = cookie != null && cookie.startsWith("standin=") ? cookie.substring(8) : null;
		String session = request.session;

		String ns = call.getNamespaceURI();
		StringBuilder body = new StringBuilder();
		Map<String, byte[]> attachments = new LinkedHashMap<String, byte[]>();
		int status = 200;
		try {
			Object result;
			if (UpdateStandIn.NS.equals(ns)) {
				result = updates.call(request);
			} else if (HostingStandIn.NS.equals(ns)) {
				result = hosting.call(request);
			} else if (ReportStandIn.NS.equals(ns)) {
				result = errorReports.call(request);
			} else {
				throw new IllegalArgumentException("No service " + ns);
			}
			body.append("<ns1:").append(request.method).append("Response xmlns:ns1=\"").append(ns)
					.append("\" SOAP-ENV:encodingStyle=\"").append(ENC).append("\">");
			if (result != null) {
				encode(body, "return", result, attachments);
			}
			body.append("</ns1:").append(request.method).append("Response>");
		} catch (RuntimeException e) {
			status = 500;
			body.append("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>")
					.append(escape(String.valueOf(e.getMessage()))).append("</faultstring></SOAP-ENV:Fault>");
		}
		if (request.session != null && !request.session.equals(session)) {
			exchange.getResponseHeaders().add("Set-Cookie", "standin=" + request.session + "; Path=/");
		}
		byte[] xml = ("<?xml version='1.0' encoding='UTF-8'?>\r\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV
				+ "\" xmlns:SOAP-ENC=\"" + ENC + "\" xmlns:xsi=\"" + XSI
				+ "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><SOAP-ENV:Body>" + body
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
		if (attachments.isEmpty()) {
			reply(exchange, status, "text/xml; charset=utf-8", xml);
			return;
		}
		String boundary = "standin-" + UUID.randomUUID();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("--" + boundary + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-ID: <envelope>\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		out.write(xml);
		for (Map.Entry<String, byte[]> part : attachments.entrySet()) {
			out.write(("\r\n--" + boundary + "\r\nContent-Type: application/octet-stream\r\n"
					+ "Content-Transfer-Encoding: binary\r\nContent-ID: <" + part.getKey() + ">\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			out.write(part.getValue());
		}
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
		reply(exchange, status, "multipart/related; type=\"text/xml\"; start=\"<envelope>\"; boundary=\"" + boundary
				+ "\"", out.toByteArray());
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	/** Keeps the attachments of a multipart/related request by content id and returns its envelope. */
	private static byte[] splitParts(String contentType, byte[] body, Map<String, byte[]> parts) {
		if (contentType == null || !contentType.startsWith("multipart/")) {
			return body;
		}
		String start = parameter(contentType, "start");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String[] sections = text.split(Pattern.quote("--" + parameter(contentType, "boundary")));
		byte[] envelope = null;
		for (int i = 1; i < sections.length && !sections[i].startsWith("--"); i++) {
			int headerEnd = sections[i].indexOf("\r\n\r\n");
			String headers = sections[i].substring(0, headerEnd);
			String content = sections[i].substring(headerEnd + 4, sections[i].length() - 2);
			byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.toLowerCase().contains("content-transfer-encoding: base64")) {
				data = Base64.getMimeDecoder().decode(data);
			}
			Matcher id = Pattern.compile("(?i)content-id:\\s*<?([^>\\r\\n]*)>?").matcher(headers);
			String cid = id.find() ? id.group(1).trim() : "";
			if (envelope == null && (start == null || start.replaceAll("[<>]", "").equals(cid))) {
				envelope = data;
			} else {
				parts.put(cid, data);
			}
		}
		return envelope;
	}

	private static String parameter(String header, String name) {
		Matcher m = Pattern.compile(name + "=\"?([^\";]*)\"?").matcher(header);
		return m.find() ? m.group(1) : null;
	}

	static List<Element> children(Element element) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The value of a SOAP-encoded element: simple types by xsi:type, arrays as lists, structs as maps, attachments as bytes. */
	static Object decode(Element e, Map<String, byte[]> parts) throws Exception {
		if ("true".equals(e.getAttributeNS(XSI, "nil"))) {
			return null;
		}
		String href = e.getAttribute("href");
		if (href.startsWith("cid:")) {
			return parts.get(href.substring(4));
		}
		String type = e.getAttributeNS(XSI, "type");
		type = type.substring(type.indexOf(':') + 1);
		String text = e.getTextContent();
		List<Element> kids = children(e);
		if (type.equals("int")) {
			return Integer.valueOf(text.trim());
		} else if (type.equals("long")) {
			return Long.valueOf(text.trim());
		} else if (type.equals("boolean")) {
			return Boolean.valueOf(text.trim());
		} else if (type.equals("dateTime")) {
			return dateFormat().parse(text.trim());
		} else if (type.equals("Array") || type.equals("Vector")) {
			List<Object> items = new ArrayList<Object>();
			for (Element kid : kids) {
				items.add(decode(kid, parts));
			}
			return items;
		} else if (type.equals("Map") || !kids.isEmpty()) {
			Map<String, Object> fields = new LinkedHashMap<String, Object>();
			for (Element kid : kids) {
				if (type.equals("Map")) {
					List<Element> pair = children(kid);
					fields.put(String.valueOf(decode(pair.get(0), parts)), decode(pair.get(1), parts));
				} else {
					fields.put(kid.getLocalName(), decode(kid, parts));
				}
			}
			return fields;
		}
		return text;
	}

	private static void encode(StringBuilder xml, String name, Object value, Map<String, byte[]> attachments) {
		xml.append('<').append(name);
		if (value instanceof byte[]) {
			String cid = "part" + attachments.size() + "@standin";
			attachments.put(cid, (byte[]) value);
			xml.append(" href=\"cid:").append(cid).append("\"/>");
			return;
		}
		List<?> items = null;
		if (value instanceof Struct && ((Struct) value).items != null) {
			items = ((Struct) value).items;
			xml.append(" xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"").append(((Struct) value).type)
					.append('[').append(items.size()).append("]\">");
		} else if (value instanceof Object[]) {
			items = Arrays.asList((Object[]) value);
			xml.append(" xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:anyType[").append(items.size()).append("]\">");
		} else if (value instanceof Vector) {
			items = (Vector<?>) value;
			xml.append(" xmlns:ns2=\"").append(APACHE).append("\" xsi:type=\"ns2:Vector\">");
		} else if (value instanceof Struct) {
			xml.append(" xsi:type=\"ns1:").append(((Struct) value).type).append("\">");
			for (Map.Entry<String, Object> field : ((Struct) value).fields.entrySet()) {
				if (field.getValue() != null) {
					encode(xml, field.getKey(), field.getValue(), attachments);
				}
			}
		} else {
			String text = value instanceof Date ? dateFormat().format((Date) value) : escape(value.toString());
			String type = value instanceof Integer ? "int" : value instanceof Long ? "long" : value instanceof Boolean ? "boolean"
					: value instanceof Date ? "dateTime" : "string";
			xml.append(" xsi:type=\"xsd:").append(type).append("\">").append(text);
		}
		if (items != null) {
			for (Object item : items) {
				encode(xml, "item", item, attachments);
			}
		}
		xml.append("</").append(name).append('>');
	}

	private static SimpleDateFormat dateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The file under the folder at the relative path, or null when it is not there or lies outside it. */
	static byte[] readBelow(File folder, String path) throws IOException {
		File file = new File(folder, path).getCanonicalFile();
		if (!file.isFile() || !file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
			return null;
		}
		return Files.readAllBytes(file.toPath());
	}
}
