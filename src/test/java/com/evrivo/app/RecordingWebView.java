package com.evrivo.app;

import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Keeps every url and script that the app hands to a web view, in order.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

	public static final List<String> urls = new CopyOnWriteArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		urls.add(url);
		super.loadUrl(url);
	}

	@Implementation
	@Override
	protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
		urls.add("javascript:" + script);
		super.evaluateJavascript(script, callback);
	}
}
