// Stand-in for the theme server: serves GET /themes from stubs/themes.json on the port of the
// app's theme_api_url, on this machine.
package themeserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ThemeServer {
	private static HttpServer sServer;

	/**
	 * Starts the server once for the given address, such as "http://localhost:18093".
	 */
	public static synchronized void start(String apiUrl) throws IOException {
		if (sServer != null) return;
		sServer = HttpServer.create(new InetSocketAddress("localhost", URI.create(apiUrl).getPort()), 0);
		sServer.createContext("/themes", exchange -> {
			byte[] body = Files.readAllBytes(Paths.get("stubs", "themes.json"));
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		sServer.start();
	}
}
