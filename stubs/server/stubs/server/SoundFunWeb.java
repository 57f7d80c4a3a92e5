/*
 * Stand-in for the SoundFunWeb server (the app's server can't be had here): a small working
 * replacement on port 8080 of this machine. It keeps users and shared sounds in memory, stored
 * files in a temporary folder, and the notice page in stubs/server/notice.html; every answer is
 * computed from what it was given.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import prisara.soundfun.Constans;
import prisara.soundfun.openshare.SoundItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes each request under /SoundFunWeb/ by its path: files/ serves uploads stored in a temporary
 * folder, publicnotification/ serves the notice file or its modification time, and any other path
 * goes to the servlet named in its last segment, handled under a lock on the server. Users and
 * sounds live only in memory. FileAcceptServlet stores the request body as a new sound, and the
 * list servlets return pages of PAGE_SIZE entries as JSON SoundItems. Setting the error-page
 * system property makes every servlet path return that text instead.
 */
public class SoundFunWeb implements HttpHandler {
	public static final int PORT = 8080;
	public static final int PAGE_SIZE = 20;
	static final File NOTICE = new File("stubs/server/notice.html");
	/** System property (seen by every test sandbox) that makes the servlets answer a plain page. */
	public static final String ERROR_PAGE = "soundfunweb.errorpage";

	private static SoundFunWeb sServer;

	static class User {
		String name, password, showName, email;
	}

	static class Sound {
		int num, recommend, uses;
		String showName, storeName, contributor, crc, user, state = "checking";
		long addTime, size;
	}

	private final Map<String, User> mUsers = new HashMap<String, User>();
	private final List<Sound> mSounds = new ArrayList<Sound>();
	private final File mFilesDir;

	private SoundFunWeb() throws IOException {
		mFilesDir = Files.createTempDirectory("soundfunweb-files").toFile();
	}

	/** Starts the server once in this JVM; later calls find it running. */
	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		SoundFunWeb server = new SoundFunWeb();
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			http.createContext("/SoundFunWeb/", server);
			http.start();
		} catch (BindException e) {
			// already serving in this JVM
		}
		sServer = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring("/SoundFunWeb/".length());
			if (path.startsWith("files/")) {
				sendFile(exchange, new File(mFilesDir, path.substring("files/".length())));
				return;
			}
			if (path.startsWith("publicnotification/")) {
				if (path.endsWith("-notificationTime.html")) {
					send(exchange, 200, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(NOTICE.lastModified())));
				} else if (path.endsWith("-notification.html")) {
					sendFile(exchange, NOTICE);
				} else {
					send(exchange, 404, "");
				}
				return;
			}
			// a test's own setting: every servlet answers this page, as a proxy's error page would
			if (System.getProperty(ERROR_PAGE) != null) {
				send(exchange, 200, System.getProperty(ERROR_PAGE));
				return;
			}
			Map<String, String> params = params(exchange);
			String servlet = path.substring(path.lastIndexOf('/') + 1);
			synchronized (this) {
				if (servlet.equals("FileAcceptServlet")) {
					acceptFile(exchange, params);
				} else {
					String answer = answer(servlet, params);
					send(exchange, answer == null ? 404 : 200, answer == null ? "" : answer);
				}
			}
		} catch (RuntimeException e) {
			send(exchange, 500, String.valueOf(e));
		}
	}

	private String answer(String servlet, Map<String, String> p) {
		if (servlet.equals("SoundFunRegisterServlet")) {
			if (mUsers.containsKey(p.get("registeruser"))) {
				return "2_该用户名已被注册";
			}
			User user = new User();
			user.name = p.get("registeruser");
			user.password = p.get("registerpassword");
			user.email = p.get("registeremail");
			user.showName = p.get("registershowname");
			mUsers.put(user.name, user);
			return "1_" + userJson(user);
		} else if (servlet.equals("SoundFunLoginServlet")) {
			User user = mUsers.get(p.get("user"));
			if (user == null || !user.password.equals(p.get("password"))) {
				return "4_用户名或密码错误";
			}
			return "3_" + userJson(user);
		} else if (servlet.equals("SoundFunUserChangePswServlet")) {
			User user = mUsers.get(p.get("user"));
			if (user == null || !user.password.equals(p.get("orpsw"))) {
				return "6_原密码错误";
			}
			user.password = p.get("newpsw");
			return "5_";
		} else if (servlet.equals("GetHotListServlet")) {
			List<Sound> hot = new ArrayList<Sound>(mSounds);
			hot.sort((a, b) -> b.recommend - a.recommend);
			return page(hot, p);
		} else if (servlet.equals("GetNewestListServlet")) {
			long hours = Long.parseLong(p.get("hour"));
			long since = System.currentTimeMillis() - hours * 3600 * 1000;
			List<Sound> newest = new ArrayList<Sound>();
			for (Sound sound : mSounds) {
				if (sound.addTime >= since) {
					newest.add(0, sound);
				}
			}
			return page(newest, p);
		} else if (servlet.equals("GetMyShareListServlet")) {
			List<Sound> mine = new ArrayList<Sound>();
			for (Sound sound : mSounds) {
				if (sound.user.equals(p.get("user"))) {
					mine.add(sound);
				}
			}
			return page(mine, p);
		} else if (servlet.equals("RecommandItemServlet")) {
			for (Sound sound : mSounds) {
				if (String.valueOf(sound.num).equals(p.get("ReCommandNum"))) {
					if ("Recommand".equals(p.get("RecommandType"))) {
						sound.recommend++;
					} else if ("Setting".equals(p.get("RecommandType"))) {
						sound.uses++;
					}
					return "1";
				}
			}
		}
		return null;
	}

	private void acceptFile(HttpExchange exchange, Map<String, String> p) throws IOException {
		byte[] data = readAll(exchange.getRequestBody());
		String fileName = p.get("filename");
		if (fileName == null || p.get("showname") == null || p.get("user") == null || p.get("crc") == null
				|| data.length == 0) {
			send(exchange, 400, "");
			return;
		}
		Sound sound = new Sound();
		sound.num = mSounds.size() + 1;
		int dot = fileName.lastIndexOf('.');
		sound.storeName = sound.num + (dot >= 0 ? fileName.substring(dot).toLowerCase() : "");
		Files.write(new File(mFilesDir, sound.storeName).toPath(), data);
		sound.showName = p.get("showname");
		sound.user = p.get("user");
		sound.contributor = p.containsKey("contributor") ? p.get("contributor") : "";
		sound.crc = p.get("crc");
		sound.size = data.length;
		sound.addTime = System.currentTimeMillis();
		mSounds.add(sound);
		send(exchange, 200, "1");
	}

	private String page(List<Sound> sounds, Map<String, String> p) {
		int num = Integer.parseInt(p.get("num"));
		List<SoundItem> items = new ArrayList<SoundItem>();
		for (int i = (num - 1) * PAGE_SIZE; i >= 0 && i < sounds.size() && i < num * PAGE_SIZE; i++) {
			Sound s = sounds.get(i);
			items.add(new SoundItem(s.num, s.showName, s.storeName, s.contributor, s.crc, s.user, s.state,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.addTime)),
					Constans.FILESTOREPATH_BASE + s.storeName, s.recommend, s.uses, String.valueOf(s.size), ""));
		}
		return new Gson().toJson(items);
	}

	/** The user in SoundFunUser's fields, each value URL-encoded. */
	private static String userJson(User user) {
		JsonObject json = new JsonObject();
		json.addProperty("loginNameString", encode(user.name));
		json.addProperty("passwordString", encode(user.password));
		json.addProperty("showNameString", encode(user.showName));
		json.addProperty("emailString", encode(user.email));
		return json.toString();
	}

	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parse(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		is.transferTo(out);
		return out.toByteArray();
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, "");
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, data.length);
		OutputStream os = exchange.getResponseBody();
		os.write(data);
		os.close();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream os = exchange.getResponseBody();
		os.write(data);
		os.close();
	}
}
