/*
 * Stand-in for Twitter's OAuth 1.0a endpoints (api.twitter.example, on the site stand-in's
 * server): request_token issues a request token for the consumer, authorize redirects to the
 * token's callback with a verifier, access_token trades an issued token and verifier for an access
 * token; anything else is refused with 401. twitter4j reaches it through its
 * -Dtwitter4j.oauth.*URL properties.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TwitterOAuth {

	/** request token: callback url, then the verifier once authorised */
	static final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	static final AtomicLong users = new AtomicLong(1000);
	public static String lastConsumerKey;

	static void register(HttpServer server) {
		server.createContext("/oauth/request_token", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> oauth = params(ex);
				// Only the presence of the consumer key and callback is checked. The signature,
				// nonce and timestamp are ignored, unlike Twitter, which rejects a request whose
				// OAuth 1.0a signature does not verify.
				if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_callback") == null) {
					SiteServer.send(ex, 401, "Unauthorized");
					return;
				}
				lastConsumerKey = oauth.get("oauth_consumer_key");
				String token = UUID.randomUUID().toString();
				requestTokens.put(token, new String[] {oauth.get("oauth_callback"), null});
				SiteServer.send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
						+ "&oauth_callback_confirmed=true");
			}
		});
		server.createContext("/oauth/authorize", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String token = params(ex).get("oauth_token");
				String[] issued = token == null ? null : requestTokens.get(token);
				if (issued == null) {
					SiteServer.send(ex, 401, "Unauthorized");
					return;
				}
				// Any issued token is authorised at once by a redirect, whereas Twitter first
				// shows the user a sign-in and approval page.
				issued[1] = UUID.randomUUID().toString();
				ex.getResponseHeaders().add("Location", issued[0] + "?oauth_token=" + token + "&oauth_verifier=" + issued[1]);
				SiteServer.send(ex, 302, "");
			}
		});
		server.createContext("/oauth/access_token", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> oauth = params(ex);
				String token = oauth.get("oauth_token");
				String[] issued = token == null ? null : requestTokens.get(token);
				if (issued == null || issued[1] == null || !issued[1].equals(oauth.get("oauth_verifier"))) {
					SiteServer.send(ex, 401, "Unauthorized");
					return;
				}
				requestTokens.remove(token);
				long userId = users.incrementAndGet();
				SiteServer.send(ex, 200, "oauth_token=" + userId + "-" + UUID.randomUUID() + "&oauth_token_secret="
						+ UUID.randomUUID() + "&user_id=" + userId + "&screen_name=user" + userId);
			}
		});
	}

	/** The OAuth parameters of the Authorization header, the query and a form body. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			for (String part : header.substring(6).split(",")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2) {
					params.put(decode(kv[0]), decode(kv[1].replace("\"", "")));
				}
			}
		}
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pairs : new String[] {query, body}) {
			if (pairs == null || pairs.isEmpty()) {
				continue;
			}
			for (String pair : pairs.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(decode(kv[0]), kv.length == 2 ? decode(kv[1]) : "");
			}
		}
		return params;
	}

	static String decode(String value) {
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}
}
