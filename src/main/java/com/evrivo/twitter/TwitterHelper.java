/*
 * Signs the user in to Twitter with OAuth 1.0a; initialize must run first, because each login
 * builds its client from the stored key pair. The request token is fetched on a new thread, and
 * the authorisation page then opens in a dialog on the UI thread. When that page redirects to
 * CALLBACK_URL, the verifier is exchanged for an access token on another thread. The token is
 * committed to the "twitter_oauth" preferences before the callback hears of the success, and every
 * failure reaches the callback on the UI thread through fail.
 */
package com.evrivo.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs in to Twitter with OAuth 1.0a: the authorisation page opens in a dialog's web view, and
 * its redirect to CALLBACK_URL carries the verifier that buys the access token. The token goes into
 * the "twitter_oauth" preferences before the callback hears of the success.
 */
public class TwitterHelper {

	/**
	 * Sent with the request token as the redirect target; showAuthorization then watches for this
	 * prefix.
	 */
	public static final String CALLBACK_URL = "oauth://com.evrivo.app/twitter";

	private static final String TAG = "TwitterHelper";
	private static String consumerKey;
	private static String consumerSecret;

	public static void initialize(String key, String secret) {
		consumerKey = key;
		consumerSecret = secret;
	}

	public static void logIntoTwitter(final Activity activity, final TwitterLoginCallback callback) {
		final Twitter twitter = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret)
				.build()).getInstance();

		new Thread(new Runnable() {
			public void run() {
				try {
					// A network call, which is why it runs off the UI thread.
					final RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showAuthorization(activity, twitter, requestToken, callback);
						}
					});
				} catch (final Exception e) {
					fail(activity, callback, e);
				}
			}
		}).start();
	}

	private static void showAuthorization(final Activity activity, final Twitter twitter,
			final RequestToken requestToken, final TwitterLoginCallback callback) {
		final Dialog dialog = new Dialog(activity);
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL)) {
					// Any other address, such as the sign-in form's own pages, loads in the dialog
					// as usual.
					return false;
				}
				dialog.dismiss();
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				getAccessToken(activity, twitter, requestToken, verifier, callback);
				// Returning true keeps the web view from trying to load the custom-scheme address
				// itself.
				return true;
			}
		});
		dialog.setContentView(webView);
		dialog.show();
		webView.loadUrl(requestToken.getAuthorizationURL());
	}

	private static void getAccessToken(final Activity activity, final Twitter twitter,
			final RequestToken requestToken, final String verifier, final TwitterLoginCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					// Mode 0 is Context.MODE_PRIVATE.
					SharedPreferences.Editor ed = activity.getApplicationContext()
							.getSharedPreferences("twitter_oauth", 0).edit();
					ed.putString("oauth_token", accessToken.getToken());
					ed.putString("oauth_token_secret", accessToken.getTokenSecret());
					ed.putLong("user_id", accessToken.getUserId());
					// commit writes synchronously, so the token is stored before onLoginSuccess is
					// posted.
					ed.commit();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							callback.onLoginSuccess();
						}
					});
				} catch (final Exception e) {
					fail(activity, callback, e);
				}
			}
		}).start();
	}

	private static void fail(Activity activity, final TwitterLoginCallback callback, final Exception e) {
		Log.e(TAG, "FLAG twitter login error - " + e.getMessage());
		activity.runOnUiThread(new Runnable() {
			public void run() {
				callback.onLoginFailed(e);
			}
		});
	}
}
