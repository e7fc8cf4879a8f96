/*
 * Robolectric tests of the app's start against the local site server. A first launch downloads the
 * update and loads the bundled index page, a launch with a stored revision fetches only newer
 * files, and a launch with the site stopped shows an error dialog. The site starts once for the
 * class, so the test that stops it restarts it in finally.
 */
package com.evrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.SiteServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class StartTest {

	@BeforeClass
	public static void site() throws Exception {
		App.startSite();
	}

	@Test
	public void startSavesUpdateAndLoadsIndex() throws Exception {
		MainActivity activity = App.launch(null);

		File www = new File(activity.getFilesDir(), "www");
		assertEquals(Files.readString(new File(SiteServer.dir, "templates.html").toPath()),
				Files.readString(new File(www, "res/templates.html").toPath()));
		assertEquals("window.appRevision = 2;", Files.readString(new File(www, "app.js").toPath()).trim());
		assertTrue(new File(www, "app.css").exists());
		assertEquals(new String(activity.getAssets().open("www/index.html").readAllBytes(), "UTF-8"),
				Files.readString(new File(www, "index.html").toPath()));
		// The stored revision must be the newest one the update reported, which SiteServer.update
		// takes as the largest number in the site's revisions file.
		assertEquals(3, activity.getPreferences(0).getInt("app_files_revision", 1));

		String regId = GCMRegistrar.getRegistrationId(activity);
		// The GCMRegistrar stub builds ids as APA91-, the first sender id, a dash and a UUID, so
		// this prefix shows the app registered with sender 492847261.
		assertTrue(regId.startsWith("APA91-492847261-"));
		assertTrue(App.sent("file:").contains("file:///android_asset/www/index.html"));
		assertEquals("[javascript:localStorage.setItem('gcmRegId', '" + regId + "');, "
				+ "javascript:localStorage.setItem('isTablet', false);, "
				+ "javascript:localStorage.setItem('isFbInstalled', false);]",
				App.sent("javascript:localStorage").toString());
	}

	@Test
	public void updateAsksForTheStoredRevision() throws Exception {
		// Activity.getPreferences reads the file named after the activity class, so this stores
		// revision 2 for the launch. The update then lists only files of later revisions: app.css
		// arrives, while app.js, listed at 2 or below, is not fetched.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit()
				.putInt("app_files_revision", 2).commit();
		MainActivity activity = App.launch(null);

		File www = new File(activity.getFilesDir(), "www");
		assertTrue(new File(www, "app.css").exists());
		assertFalse(new File(www, "app.js").exists());
	}

	@Test
	public void unreachableSiteShowsNotAvailableAndExitFinishes() throws Exception {
		SiteServer.stop();
		try {
			MainActivity activity = App.launch(null);

			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.not_available),
					org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
			// With the site down the index page is never loaded, so no file: url reaches the web
			// view.
			assertTrue(App.sent("file:").isEmpty());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			App.idle(10);
			assertTrue(activity.isFinishing());
		} finally {
			App.startSite();
		}
	}
}
