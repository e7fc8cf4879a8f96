package com.evrivo.app;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Keeps every url and script that the app hands to a web view, in order, and lets each page load
 * finish at once, as the web engine would report it.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

	/**
	 * Static and shared by every web view. The list is copy-on-write because loads may be recorded
	 * off the test thread while tests read it.
	 */
	public static final List<String> urls = new CopyOnWriteArrayList<String>();
	/** The web view that loaded the last url. */
	public static WebView last;

	@RealObject
	WebView view;

	@Implementation
	@Override
	protected void loadUrl(final String url) {
		urls.add(url);
		last = view;
		super.loadUrl(url);
		// Script urls load no page, so only real loads get the page callbacks.
		if (!url.startsWith("javascript:")) {
			// The callbacks are posted to the main looper, so they run after loadUrl returns.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					WebViewClient client = getWebViewClient();
					if (client != null) {
						client.onPageStarted(view, url, null);
						client.onPageFinished(view, url);
					}
				}
			});
		}
	}

	@Implementation
	@Override
	protected void evaluateJavascript(String script, ValueCallback<String> callback) {
		// The prefix lets evaluated scripts be matched the same way as javascript: urls.
		urls.add("javascript:" + script);
		super.evaluateJavascript(script, callback);
	}
}
