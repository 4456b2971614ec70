/* Stands in for the app's outside servers: http on 127.0.0.1:80, https on :443, a handler per Host. */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "target/stub");
		Map<String, HttpHandler> http = new HashMap<>(), https = new HashMap<>();
		NewsStub.register(http, https);
		WeiboStub.register(http, https);
		ShareStub.register(http, https);
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(new File(dir, "keystore.jks"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		start(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50), http);
		start(s, https);
		System.out.println("stub server up: http " + http.keySet() + " https " + https.keySet());
	}

	static void start(HttpServer server, Map<String, HttpHandler> hosts) {
		server.createContext("/", ex -> {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			try {
				HttpHandler h = hosts.get(host);
				if (h == null) send(ex, 404, "text/plain", "no such host");
				else h.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				if (ex.getResponseCode() < 0) send(ex, 500, "text/plain", "" + e);
			} finally {
				System.out.println(ex.getResponseCode() + " " + ex.getRequestMethod() + " " + host + ex.getRequestURI());
				ex.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	public static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** Query and url-encoded form fields of a request. */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = type != null && type.contains("urlencoded")
				? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
		for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
			int i = s.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(s.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}
}
