/*
 * Stand-in for the ad platform's server (not rebuilt): a small HTTP server on port 8000 that
 * serves a data folder. GET /s/?q=client/node/<id>.json answers the file node/<id>.json (the JSON
 * naming the node's conf file), GET /s/sites/default/files/<path> answers files/<path> (the conf
 * XML, poster images, app files). The SDK's hosts (config.example, sdk-host.example) reach it
 * through the JVM's hosts file (-Djdk.net.hosts.file=stubs/adserver/hosts): it listens on the
 * address that sdk-host.example resolves to.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AdServer {
	public static final int PORT = 8000;
	private static final String FILES = "/s/sites/default/files/";
	private static HttpServer server;
	private static File dataDir;

	/** Starts the server once, or points the running one at another data folder. */
	public static synchronized void start(File dir) throws IOException {
		dataDir = dir;
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("sdk-host.example"), PORT), 0);
			server.createContext("/s/", AdServer::handle);
			server.start();
		}
	}

	public static void start() throws IOException {
		start(new File("stubs/adserver/data"));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		File file = null;
		if (path.startsWith(FILES)) {
			file = new File(dataDir, "files/" + path.substring(FILES.length()));
		} else if (query != null && query.startsWith("q=client/node/")) {
			file = new File(dataDir, "node/" + query.substring("q=client/node/".length()));
		}
		if (file == null || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs/adserver/data"));
		System.out.println("ad server on port " + PORT + ", serving " + dataDir);
	}
}
