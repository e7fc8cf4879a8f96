/*
 * Exercises the push path under Robolectric. It covers registration at launch and handing the
 * registration id to the page, then a received push becoming a notification. It also checks that a
 * notification tap, or a new intent to the running activity, opens the pushed href in the web
 * view. Pushes are delivered by broadcasting the receive intent to the app's own package and then
 * idling, so the receiver can run before the assertions. NOTIFIED is the exact script expected
 * when a notification for /posts/9 is opened, and both opening paths count it.
 */
package com.evrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.SiteServer;

/** Push registration, notifications and opening the app from one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PushTest {

	static final String NOTIFIED = "javascript:localStorage.setItem('notificationOpened', false);localStorage.setItem('uHref', '/posts/9');"
			+ "localStorage.setItem('isNotification', true);$.mobile.changePage('/posts/9', {'reloadPage':true});";

	@BeforeClass
	public static void site() throws Exception {
		App.startSite();
	}

	/**
	 * Delivers extras as a push. The intent is limited to the app's package and carries the
	 * package name as its category, and App.idle(50) gives the receiver time to handle it.
	 */
	static void push(Bundle extras) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtras(extras));
		App.idle(50);
	}

	static Bundle message(String alert, String href) {
		Bundle extras = new Bundle();
		extras.putString("alert", alert);
		extras.putString("href", href);
		return extras;
	}

	@Test
	public void registrationIdReachesThePage() {
		MainActivity activity = App.launch(null);
		String regId = GCMRegistrar.getRegistrationId(activity);
		// The id comes from the stubbed registration, and GCMConfig.reg_id keeps the same value.
		assertTrue(regId.startsWith("APA91-492847261-"));
		assertEquals(regId, GCMConfig.reg_id);

		App.exec(activity, "getGcmRegId", "[]");
		// By this point the test expects two copies of the script that stores the id, and the
		// call's answer must contain the id.
		assertEquals(2, App.sent("javascript:localStorage.setItem('gcmRegId', '" + regId + "');").size());
		assertTrue(App.answers(activity).contains(regId));
	}

	@Test
	public void pushPostsNotificationWhoseTapOpensItsHref() {
		App.launch(null);
		push(message("Ann commented", "/posts/9"));

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Evrivo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification text is the alert string from the push.
		assertEquals("Ann commented", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The tap intent's extras relaunch the activity. The activity marks itself as opened from
		// a notification and sends NOTIFIED exactly once.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		MainActivity opened = App.launch(tap.getExtras());
		assertTrue(opened.isNotification);
		assertEquals(1, App.sent(NOTIFIED).size());
	}

	@Test
	public void newIntentOnRunningActivitySendsThePageToTheHref() {
		MainActivity activity = App.launch(null);
		// A new intent carrying href and message reaches the running activity and has the same
		// effect as a tap.
		App.controller.newIntent(new Intent(activity, MainActivity.class).putExtra("href", "/posts/9").putExtra("message", "Hi"));
		App.idle(10);
		assertEquals("/posts/9", activity.uHref);
		assertEquals(1, App.sent(NOTIFIED).size());

		// resetN clears the notification state: the flag turns false and uHref becomes empty.
		App.exec(activity, "resetN", "[]");
		assertFalse(activity.isNotification);
		assertEquals("", activity.uHref);
	}

	@Test
	public void pushWithoutAlertAndHrefPostsNothing() {
		App.launch(null);
		// A push with neither alert nor href posts no notification.
		push(message(null, null));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	@Test
	public void seNotificationOpensWithItsLayout() {
		SENotification screen = Robolectric.buildActivity(SENotification.class,
				new Intent().putExtra("var1", "x")).setup().get();
		assertEquals("Evrivo", ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) screen
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void registrationIsRetriedWhileTheIdIsEmpty() {
		Application app = RuntimeEnvironment.getApplication();
		// App.services is switched off for this launch only and restored in finally, so the change
		// cannot leak into other tests.
		App.services = false;
		try {
			App.launch(null);
		} finally {
			App.services = true;
		}
		int registrations = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			registrations += "com.google.android.c2dm.intent.REGISTRATION".equals(sent.getAction()) ? 1 : 0;
		}
		// The launch sends the registration broadcast three times while the id stays empty. No id
		// reaches the page.
		assertEquals(3, registrations);
		assertEquals("", GCMConfig.registration_id);
		assertTrue(App.sent("javascript:localStorage.setItem('gcmRegId'").isEmpty());
	}

	@Test
	public void noPushKeyNoRegistration() throws Exception {
		// Copies the stub site's files into a temporary folder and writes an empty push key there.
		// SiteServer serves that folder for one launch and is restored in finally.
		File site = Files.createTempDirectory("site").toFile();
		for (File file : new File("stubs/site").listFiles()) {
			if (file.isFile()) {
				Files.copy(file.toPath(), new File(site, file.getName()).toPath());
			}
		}
		Files.writeString(new File(site, "push-key").toPath(), "");
		File dir = SiteServer.dir;
		SiteServer.dir = site;
		try {
			App.launch(null);
			// With an empty push key, the launch sends no broadcast, so no registration is tried.
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		} finally {
			SiteServer.dir = dir;
		}
	}
}
