/*
 * Launches the app under Robolectric and prints what the user would see. main starts the site
 * server, runs this class's single test through JUnitCore, stops the server, and exits with 0 on
 * success or 1 after printing the failures. The test prints the header title, the last non-script
 * address the web views loaded, the message of any alert dialog still showing, and the
 * localStorage scripts sent. It then draws the window into a PNG file.
 */
package com.evrivo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.SiteServer;

/**
 * Starts the app in Robolectric as Android does, against the site stand-in, and prints what the
 * screen shows; the screenshot goes to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) throws Exception {
		SiteServer.start();
		Result result = JUnitCore.runClasses(Start.class);
		SiteServer.stop();
		if (!result.wasSuccessful()) {
			System.out.println(result.getFailures());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = App.launch(null);
		System.out.println("header title: " + activity.content.header.center.getText());
		String page = "";
		for (String url : RecordingWebView.urls) {
			// Script URLs are skipped, so page ends as the last real address loaded, or "" if none
			// was.
			page = url.startsWith("javascript:") ? page : url;
		}
		System.out.println("web view's page: " + page);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
		}
		for (String line : App.sent("javascript:localStorage")) {
			System.out.println("sent: " + line);
		}
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The target folder must already exist, or the stream cannot be opened.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screen.png");
	}
}
