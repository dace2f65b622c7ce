/*
 * Stand-in for the game's configuration web server (this machine, the port of R.string.config_url).
 * It answers GET /config (RemoteConfiguration asks for config_url + versionName) with the remote
 * configuration XML of a plain file, read anew at each request, and any other GET with the file of
 * that name beside it (help page, files listed under <files url=...>); 404 when there is none.
 * GET only; no listings, no versions: every app version gets the same file.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ConfigServer {
	public static final int PORT = 18080;

	public static HttpServer start(final File config, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				File file = path.equals("/config") ? config : new File(config.getAbsoluteFile().getParentFile(), path);
				boolean found = !path.contains("..") && file.isFile();
				byte[] body = found ? Files.readAllBytes(file.toPath()) : ("no " + path).getBytes("UTF-8");
				exchange.sendResponseHeaders(found ? 200 : 404, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		File config = new File(args.length > 0 ? args[0] : "stubs/host/config.xml");
		start(config, PORT);
		System.out.println("configuration stand-in: http://localhost:" + PORT + "/config serves " + config);
	}
}
