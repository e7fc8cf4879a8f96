/*
 * Drives the Facebook and Twitter sign-in bridge calls and checks the JSON each one hands to the
 * page. Facebook uses a stubbed Session whose signed-in user is set per test and cleared after
 * each test. Twitter runs the OAuth flow against a stub API. The test waits until the authorize
 * url has loaded, reads that page's redirect by hand, and passes the redirect to the web view
 * client as the callback.
 */
package com.evrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.TwitterOAuth;

/** Facebook and Twitter sign-in reach the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SignInTest {

	@BeforeClass
	public static void site() throws Exception {
		App.startSite();
	}

	@After
	public void signOut() {
		// Clears the signed-in user and the active session, so neither carries into the next test.
		Session.signIn(null);
		Session.setActiveSession(null);
	}

	@Test
	public void facebookLoginHandsTheUserToThePage() {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", "1001");
		user.put("first_name", "Ann");
		user.put("last_name", "Lee");
		user.put("name", "Ann Lee");
		user.put("birthday", "01-02-1990");
		user.put("email", "ann.lee@mail.example");
		user.put("gender", "female");
		user.put("locale", "en_GB");
		user.put("timezone", 2L);
		Session.signIn(new GraphUser(user));
		MainActivity activity = App.launch(null);

		App.exec(activity, "facebookLogin", "[]");
		String sent = App.sent("javascript:core.facebook.setData('").get(0);
		assertTrue(sent.endsWith("');core.facebook.login();"));
		// Each field must appear in the JSON sent to setData, including the access token of the
		// active session.
		for (String field : new String[] {"\"username\":\"ann.lee\"", "\"id\":\"1001\"", "\"first_name\":\"Ann\"",
				"\"email\":\"ann.lee@mail.example\"", "\"timezone\":2", "\"access_token\":\"" + Session.getActiveSession().getAccessToken() + "\""}) {
			assertTrue(field, sent.contains(field));
		}

		// a user who did not grant the email
		user.remove("email");
		// Without an email the login still sends the user's data.
		activity = App.launch(null);
		App.exec(activity, "facebookLogin", "[]");
		assertTrue(App.sent("javascript:core.facebook.setData('").get(0).contains("\"first_name\":\"Ann\""));
	}

	@Test
	public void facebookLoginWithoutUserHidesTheLoadingMessage() {
		MainActivity activity = App.launch(null);
		App.exec(activity, "facebookLogin", "[]");
		// With no signed-in user, the only script sent is the one that hides the loading message,
		// and no Facebook data is sent.
		assertEquals("[javascript:$.mobile.hidePageLoadingMsg();]", App.sent("javascript:$.mobile").toString());
		assertTrue(App.sent("javascript:core.facebook").isEmpty());
	}

	/** Waits for the authorisation page and returns where the sign-in there redirects to. */
	static String authorize() throws Exception {
		App.until(() -> !App.sent("http://api.twitter.example/oauth/authorize?oauth_token=").isEmpty());
		HttpURLConnection page = (HttpURLConnection) new URL(App.sent("http://api.twitter.example/oauth/authorize").get(0)).openConnection();
		// Redirects are not followed, so the 302 response and its Location header can be read
		// directly.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		return page.getHeaderField("Location");
	}

	static void callback(String url) {
		WebView view = RecordingWebView.last;
		// The web view client must claim the callback url by returning true. RecordingWebView.last
		// is the view that loaded the authorize page.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
	}

	@Test
	public void twitterLoginStoresTheTokenAndTellsThePage() throws Exception {
		MainActivity activity = App.launch(null);
		App.exec(activity, "twitterLogin", "[]");
		callback(authorize());
		App.until(() -> !App.sent("javascript:core.twitter").isEmpty());

		// Without a key from the page, the app's own consumer key is used.
		assertEquals("evrivo-app-key", TwitterOAuth.lastConsumerKey);
		SharedPreferences prefs = activity.getSharedPreferences("twitter_oauth", 0);
		long userId = prefs.getLong("user_id", 0);
		// The stub issues tokens that begin with the user id and a dash, which ties the stored
		// token to the stored user.
		assertTrue(prefs.getString("oauth_token", "").startsWith(userId + "-"));
		String sent = App.sent("javascript:core.twitter.setData('{").get(0);
		assertTrue(sent.endsWith("}');core.twitter.login();"));
		for (String field : new String[] {"\"user_id\":" + userId, "\"oauth_token\":\"" + prefs.getString("oauth_token", "") + "\"",
				"\"oauth_token_secret\":\"" + prefs.getString("oauth_token_secret", "") + "\""}) {
			assertTrue(field, sent.contains(field));
		}
	}

	@Test
	public void twitterLoginWallUsesThePagesKey() throws Exception {
		MainActivity activity = App.launch(null);
		// The page's key and secret replace the app's own for this login.
		App.exec(activity, "twitterLoginWall", App.args("wall-key", "wall-secret"));
		callback(authorize());
		App.until(() -> !App.sent("javascript:core.twitter").isEmpty());
		assertEquals("wall-key", TwitterOAuth.lastConsumerKey);
	}

	@Test
	public void forgedVerifierIsRefused() throws Exception {
		MainActivity activity = App.launch(null);
		App.exec(activity, "twitterLogin", "[]");
		// A forged verifier is refused. The long idle gives the token exchange time to fail, after
		// which no Twitter script has been sent and no user id has been stored.
		callback(authorize().replaceAll("oauth_verifier=[^&]*", "oauth_verifier=forged"));
		App.idle(1500);
		assertTrue(App.sent("javascript:core.twitter").isEmpty());
		assertEquals(0, activity.getSharedPreferences("twitter_oauth", 0).getLong("user_id", 0));
	}
}
