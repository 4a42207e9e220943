// Stand-in for the game's panel-update server (panelgen.php), which can't be had: it serves the
// lines of a panel file (id:lang:theme:subject:panel:author), each Rot13-encoded, on 127.0.0.1.
// Start: java -cp target/classes net.soltelix.panelgen.PanelServer FILE [PORT]
package net.soltelix.panelgen;

import com.sun.net.httpserver.HttpServer;

import net.soltelix.ruletaafortunadacore.Rot13;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PanelServer {

	/** Serves FILE at http://127.0.0.1:PORT/panelgen.php (port 0: a free one), read anew on each request. */
	public static HttpServer start(String file, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/panelgen.php", exchange -> {
			StringBuilder body = new StringBuilder();
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8))
				body.append(Rot13.cipher(line)).append('\n');
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/panelgen.php");
	}
}
