/*
 * Checks the composer panel, which downloads composer settings from the stub site when it opens,
 * and the bundled start page that points Cordova at the site. One test points SiteServer.dir at a
 * folder with a broken settings file and restores it in finally, so other tests keep the normal
 * site.
 */
package com.evrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.cordova.PluginManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.SiteServer;

/** The composer settings download and the start page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SettingsTest {

	@BeforeClass
	public static void site() throws Exception {
		App.startSite();
	}

	@Test
	public void composerPanelDownloadsSettingsUntilTheyAreFilled() {
		MainActivity activity = App.launch(null);
		// A feed page makes the header show the composer button.
		App.exec(activity, "processPageData", App.args(PageTest.page("/members/home", "", "", PageTest.FEED)));
		activity.content.header.composer.performClick();
		// The idle gives the settings download time to finish before the lists are read.
		App.idle(10);

		assertEquals(View.VISIBLE, activity.content.cPanel.getVisibility());
		assertEquals(View.VISIBLE, activity.content.screen.getVisibility());
		assertEquals(1, App.sent("javascript:Wall.events.showComposerPanel();").size());

		ComposerSettings settings = ComposerSettings.getInstance(activity);
		assertEquals(Arrays.asList("everyone", "networks", "friends", "self"), settings.getPrivacy());
		assertEquals(Arrays.asList("Anna", "Ben"), settings.getFriends());
		assertEquals(Arrays.asList("Berlin", "Lisbon"), settings.getLocations());
		// correct turns true once the privacy, friends and locations lists are filled.
		assertTrue(settings.correct());

		// A touch on the dimming screen closes the panel and tells the page to hide its modal
		// container.
		activity.content.screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.GONE, activity.content.cPanel.getVisibility());
		assertEquals(1, App.sent("javascript:Wall.events._hideModalContainer();").size());
		// With the settings already correct, opening the panel again starts no service.
		activity.content.header.composer.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
	}

	@Test
	public void malformedSettingsLeaveTheListsEmpty() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		// A truncated JSON file, which cannot be parsed.
		Files.writeString(new File(site, "native-settings.json").toPath(), "{\"privacy\": [");
		// The launch happens before the folder is swapped, so only the settings download sees the
		// broken file.
		MainActivity activity = App.launch(null);
		File dir = SiteServer.dir;
		SiteServer.dir = site;
		try {
			activity.content.showComposerPanel();
			App.idle(10);
		} finally {
			SiteServer.dir = dir;
		}
		ComposerSettings settings = ComposerSettings.getInstance(activity);
		assertTrue(settings.getPrivacy().isEmpty());
		// Unparseable settings leave the lists empty, and correct stays false.
		assertFalse(settings.correct());
	}

	@Test
	public void startPageOpensTheSiteThatCordovaAllows() throws Exception {
		MainActivity activity = App.launch(null);
		// The bundled start page names the site and carries the chat-url hook.
		String index = new String(activity.getAssets().open("www/index.html").readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(index.contains("var site = 'http://demo.webapp.example';"));
		assertTrue(index.contains("returnCometChatUrl"));

		// Cordova's plugin manager allows both navigation and bridge access for the site's pages,
		// and refuses both for another host.
		PluginManager plugins = activity.mainCwv.getPluginManager();
		assertTrue(plugins.shouldAllowNavigation("http://demo.webapp.example/members/home"));
		assertTrue(plugins.shouldAllowBridgeAccess("http://demo.webapp.example/members/home"));
		assertFalse(plugins.shouldAllowNavigation("http://elsewhere.example/"));
		assertFalse(plugins.shouldAllowBridgeAccess("http://elsewhere.example/"));
	}
}
