/*
 * A stand-in for the maker's licence server, which cannot be had: a small HTTP server on 127.0.0.1 that
 * answers every request (the licence requests of renvelia.activation.LicenseRequest, sent to the
 * license.url setting, and any page asked of it) with a refusal, the answer the program reads as its
 * status 3, "invalid key", a serialized String as the program's RemoteObjectFetcher expects. It grants
 * no key and makes none. Start: java renvelia.stubserver.LicenseStandIn PORT
 */
package renvelia.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LicenseStandIn {

	/** The licence server's answer for a key it does not accept. */
	static final String REFUSAL = "3";

	private final HttpServer server;

	public LicenseStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::refuse);
	}

	public static void main(String[] args) throws IOException {
		LicenseStandIn standIn = new LicenseStandIn(Integer.parseInt(args[0]));
		standIn.start();
		System.out.println("Licence server stand-in at " + standIn.getUrl());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The address the program's license.url points at. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/license";
	}

	private void refuse(HttpExchange exchange) throws IOException {
		System.out.println("Refused: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		exchange.getRequestBody().readAllBytes();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(answer);
		out.writeObject(REFUSAL);
		out.close();
		exchange.getResponseHeaders().set("Content-Type", "application/x-java-serialized-object");
		exchange.sendResponseHeaders(200, answer.size());
		OutputStream body = exchange.getResponseBody();
		answer.writeTo(body);
		body.close();
	}
}
