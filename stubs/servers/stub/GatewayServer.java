/*
 * Stand-in of the Spider gateway (a game's server, not rebuilt here), on 127.0.0.1 at a free
 * port: point Constants.Network.TARGET_SERVER at url(). It reads a request the way NetworkUtil
 * sends it (AES/CBC with a zero IV, keyed by the first 16 hex digits of the MD5 of REQ-TIMESTAMP,
 * in Base64; REQ-AUTHKEY the MD5 of the plain JSON) and answers the same way.
 * A user is the platform's uid (hub_uid, kakao_uid or fb_uid). register gives each user of an
 * event an icode and keeps it; input_icode takes an icode that another user of the event holds
 * (the holder earns a reward), an empty one as a skip, else errno 104; can_input_icode and
 * invite_friend answer 0; request_reward gives the holder's rewards; confirm_reward clears the
 * ones it names. A request whose hash does not match answers errno 102.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatewayServer {
	private static final String[] UID_KEYS = { null, "hub_uid", "kakao_uid", "fb_uid" };

	private final HttpServer server;
	// event code -> user -> icode
	private final Map<String, Map<String, String>> icodes = new HashMap<>();
	// event code -> user -> rewards not yet confirmed
	private final Map<String, Map<String, ArrayList<JSONObject>>> rewards = new HashMap<>();
	private int lastId = 0;

	public GatewayServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway.php";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		JSONObject reply;
		try {
			String timeStamp = ex.getRequestHeaders().getFirst("REQ-TIMESTAMP");
			byte[] body = ex.getRequestBody().readAllBytes();
			String request = new String(crypt(Cipher.DECRYPT_MODE, timeStamp, Base64.getMimeDecoder().decode(body)), StandardCharsets.UTF_8);
			if (!md5(request).equals(ex.getRequestHeaders().getFirst("REQ-AUTHKEY")))
				reply = answer(102, "auth fail");
			else
				reply = answer(new JSONObject(request));
		} catch (Exception e) {
			reply = answer(101, "invalid request");
		}
		try {
			String json = reply.toString();
			String timeStamp = String.valueOf(System.currentTimeMillis());
			byte[] out = Base64.getMimeEncoder().encode(crypt(Cipher.ENCRYPT_MODE, timeStamp, json.getBytes(StandardCharsets.UTF_8)));
			ex.getResponseHeaders().add("REQ-TIMESTAMP", timeStamp);
			ex.getResponseHeaders().add("REQ-AUTHKEY", md5(json));
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		}
	}

	private synchronized JSONObject answer(JSONObject req) throws Exception {
		String ecode = req.getString("ecode");
		String user = req.optInt("platform") + ":" + req.optString(UID_KEYS[req.getInt("platform")]);
		Map<String, String> users = icodes.computeIfAbsent(ecode, k -> new HashMap<>());
		Map<String, ArrayList<JSONObject>> earned = rewards.computeIfAbsent(ecode, k -> new HashMap<>());
		switch (req.getString("api")) {
		case "register":
			String icode = users.computeIfAbsent(user, k -> String.format("IC%06d", ++lastId));
			return answer(0, "").put("icode", icode);
		case "input_icode":
			String code = req.isNull("icode") ? "" : req.getString("icode");
			if (code.isEmpty())
				return answer(0, "");
			for (Map.Entry<String, String> holder : users.entrySet()) {
				if (holder.getValue().equals(code) && !holder.getKey().equals(user)) {
					earned.computeIfAbsent(holder.getKey(), k -> new ArrayList<>()).add(new JSONObject().put("id", ++lastId).put("from", user));
					return answer(0, "");
				}
			}
			return answer(104, "invalid icode");
		case "can_input_icode":
		case "invite_friend":
			return answer(0, "");
		case "request_reward":
			return answer(0, "").put("rewards", new JSONArray(earned.getOrDefault(user, new ArrayList<>())).toString());
		case "confirm_reward":
			JSONArray ids = req.getJSONArray("rewards");
			ArrayList<JSONObject> mine = earned.getOrDefault(user, new ArrayList<>());
			for (int i = 0; i < ids.length(); i++) {
				int id = ids.getInt(i);
				mine.removeIf(r -> r.optInt("id") == id);
			}
			return answer(0, "");
		default:
			return answer(101, "invalid request");
		}
	}

	private static JSONObject answer(int errno, String error) {
		try {
			return new JSONObject().put("errno", errno).put("error", error);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] crypt(int mode, String timeStamp, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(md5(timeStamp).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
		return cipher.doFinal(data);
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
