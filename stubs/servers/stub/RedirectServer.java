/*
 * Stand-in of the pre-connection redirect server (a game's server, not rebuilt here), on
 * 127.0.0.1 at a free port: point WrapperUserDefined's PRECONNECTION_DEV_SERVER or
 * PRECONNECTION_LIVE_SERVER at url(). It decodes the Base64 JSON request; one of type
 * "serverip" gets, in Base64 JSON, result 100 with the game server's address that it was
 * given ("host,port"), the notice for the request's language and version as the comment, and
 * its tapjoy, ping and timeout settings; any other type gets result 101 and no address.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

public class RedirectServer {
	private final HttpServer server;
	private final String gameHost;
	private final int gamePort;
	private final int tapjoy;
	private final int ping;
	private final int timeout;

	public RedirectServer(String gameHost, int gamePort, int tapjoy, int ping, int timeout) throws IOException {
		this.gameHost = gameHost;
		this.gamePort = gamePort;
		this.tapjoy = tapjoy;
		this.ping = ping;
		this.timeout = timeout;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/game/oasis/redirect.c2s";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		try {
			JSONObject req = new JSONObject(new String(Base64.getMimeDecoder().decode(ex.getRequestBody().readAllBytes()), StandardCharsets.UTF_8));
			JSONObject reply = new JSONObject();
			if ("serverip".equals(req.optString("type"))) {
				reply.put("result", 100).put("ip", gameHost + "," + gamePort)
						.put("comment", "Notice " + req.optString("lang") + " " + req.optString("ver"))
						.put("tapjoy", String.valueOf(tapjoy)).put("ping", String.valueOf(ping)).put("timeout", String.valueOf(timeout));
			} else {
				reply.put("result", 101);
			}
			out = Base64.getEncoder().encode(reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			status = 400;
			out = new byte[0];
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
