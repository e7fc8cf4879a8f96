/*
 * Stand-in for the social site (demo.webapp.example, demo.social.example), served on this machine
 * from the folder stubs/site: over HTTPS, with the key and certificate of the build's keystore
 * (-Djavax.net.ssl.keyStore), the update answer (revision, push key, templates and the files newer
 * than the client's revision), those files and the composer's native-settings; over HTTP, uploads,
 * which are stored under target/site-uploads and answered with their name and size, and Twitter's
 * OAuth endpoints (TwitterOAuth). Runs reach it through -Djdk.net.hosts.file.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SiteServer {

	public static File dir = new File(System.getProperty("site.dir", "stubs/site"));
	public static File uploads = new File(System.getProperty("site.uploads", "target/site-uploads"));
	public static String lastUploadCookie;
	private static HttpServer server;
	private static HttpsServer secure;

	public static synchronized void start() throws IOException, GeneralSecurityException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("site.port", 80)), 0);
		secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("site.tls.port", 443)), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		secure.createContext("/appmanager/phonegap/update", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String query = ex.getRequestURI().getQuery();
				String revision = query.replaceAll(".*revision=(\\d*).*", "$1");
				send(ex, 200, update(revision.isEmpty() ? 0 : Integer.parseInt(revision)).toJSONString());
			}
		});
		secure.createContext("/application/modules/Appmanager/externals/android-www/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
				File file = new File(dir, "android-www/" + path);
				if (path.contains("..") || !file.isFile()) {
					send(ex, 404, "");
				} else {
					send(ex, 200, Files.readString(file.toPath()));
				}
			}
		});
		secure.createContext("/appmanager/phonegap/native-settings", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				send(ex, 200, Files.readString(new File(dir, "native-settings.json").toPath()));
			}
		});
		server.createContext("/appmanager/phonegap/upload", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				upload(ex);
			}
		});
		TwitterOAuth.register(server);
		server.start();
		secure.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			secure.stop(0);
			server = null;
		}
	}

	/** The site's newest revision and the files that are newer than the client's revision. */
	static JSONObject update(int clientRevision) throws IOException {
		JSONArray files = new JSONArray();
		int revision = 1;
		for (String line : Files.readAllLines(new File(dir, "revisions").toPath())) {
			String[] parts = line.trim().split("\\s+", 2);
			if (parts.length < 2) {
				continue;
			}
			int fileRevision = Integer.parseInt(parts[0]);
			revision = Math.max(revision, fileRevision);
			if (fileRevision > clientRevision) {
				files.add(parts[1]);
			}
		}
		JSONObject answer = new JSONObject();
		answer.put("revision", revision);
		answer.put("pushKey", Files.readString(new File(dir, "push-key").toPath()).trim());
		answer.put("templates", Files.readString(new File(dir, "templates.html").toPath()));
		answer.put("filesToLoad", files);
		answer.put("filesToLoad2", files);
		return answer;
	}

	/** Stores the "file" part of a multipart upload. */
	static void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int name = text.indexOf("filename=\"");
		if (type == null || !type.contains("boundary=") || name < 0) {
			send(ex, 400, "{\"error\":\"no file\"}");
			return;
		}
		String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
		String fileName = new File(text.substring(name + 10, text.indexOf('"', name + 10))).getName();
		int start = text.indexOf("\r\n\r\n", name) + 4;
		int end = text.indexOf(boundary, start);
		uploads.mkdirs();
		Files.write(new File(uploads, fileName).toPath(), java.util.Arrays.copyOfRange(body, start, end));
		lastUploadCookie = ex.getRequestHeaders().getFirst("Cookie");
		JSONObject answer = new JSONObject();
		answer.put("name", fileName);
		answer.put("size", end - start);
		send(ex, 200, answer.toJSONString());
	}

	static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
