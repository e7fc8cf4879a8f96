package com.evrivo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evrivo.core.HeCore;
import com.evrivo.net.NetService;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.NativeToJsMessageQueue;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.SiteServer;

/**
 * Plays Android's part for the tests and the start: a device on Wi-Fi, the launcher's intent,
 * the main looper and the services that the app starts.
 */
public final class App {

	/**
	 * The last launched activity. The next launch uses it to stop that activity's page loads.
	 */
	public static ActivityController<MainActivity> controller;
	/** Whether the started services run (as Android would run them). */
	public static boolean services = true;

	/** Launches MainActivity as the launcher does (with extras, as a notification does) and waits for its start. */
	public static MainActivity launch(android.os.Bundle extras) {
		if (controller != null && controller.get().mainCwv != null) {
			// the earlier activity's process is gone, and with it the timeouts of its page loads
			controller.get().mainCwv.stopLoading();
		}
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each network reports WIFI or MOBILE by its type, as a device's networks do.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName",
					info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}

		// the push broadcasts come from the push service, which holds the permission to send them
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		// a new process: the app's static state starts afresh
		HeCore.ma = null;
		HeCore.dashboardEnabled = false;
		HeCore.cometchatOnAir = false;
		GCMConfig.onAir = false;
		GCMConfig.isUploader = false;
		GCMConfig.appTheme = "default";
		GCMConfig.SENDER_ID = GCMConfig.reg_id = GCMConfig.registration_id = "";
		// Dropping the singleton makes the next getInstance build the settings afresh.
		ReflectionHelpers.setStaticField(ComposerSettings.class, "instance", null);
		// Cleared so that sent() sees only what this launch loads.
		RecordingWebView.urls.clear();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app, MainActivity.class));
		if (extras != null) {
			intent.putExtras(extras);
		}
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity activity = controller.get();
		// Waits up to 400 rounds of about 50ms, roughly 20s. It stops when the activity registers
		// in HeCore.ma or an alert dialog shows.
		for (int i = 0; i < 400 && HeCore.ma != activity && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			idle(50);
		}
		idle(50);
		return activity;
	}

	/** Runs the main looper and the started services for a while. */
	public static void idle(long millis) {
		// Runs at least one round even for 0 millis. The 10ms sleep lets background threads move
		// on.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		// The last idle runs what the final services posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the condition holds, or fails after ten seconds. */
	public static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// At most 1000 rounds of idle(10), so at least ten seconds before the last check.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			idle(10);
		}
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// getNextStartedService takes each intent off the queue, so services other than these two
		// are dropped. With services false, intents stay queued.
		while (services && (intent = shadowOf(app).getNextStartedService()) != null) {
			// Only GCMIntentService and NetService are run here.
			String name = intent.getComponent().getClassName();
			if (name.equals(GCMIntentService.class.getName())) {
				Robolectric.buildIntentService(GCMIntentService.class, intent).handleIntent();
			} else if (name.equals(NetService.class.getName())) {
				Robolectric.buildIntentService(NetService.class, intent).handleIntent();
			}
		}
	}

	/** The urls and scripts sent to the web views since the launch, starting with the given prefix. */
	public static List<String> sent(String prefix) {
		List<String> found = new ArrayList<String>();
		for (String url : RecordingWebView.urls) {
			if (url.startsWith(prefix)) {
				found.add(url);
			}
		}
		return found;
	}

	/** Makes a page's call, as Cordova's bridge does. */
	public static void exec(MainActivity activity, String action, String argsJson) {
		// the page's cordova.js polls for the answers
		queue(activity).setBridgeMode(0);
		// The callback id is "Api" plus the action, so each call's answer can be told apart.
		activity.mainCwv.getPluginManager().exec("Api", action, "Api" + action, argsJson);
		idle(50);
	}

	/** A page's JSON, written with single quotes. */
	public static String json(String singleQuoted) {
		// Every single quote becomes a double quote, so the values cannot contain an apostrophe.
		return singleQuoted.replace('\'', '"');
	}

	/** The page whose content holds the dashboard block. */
	public static final String DASHBOARD = json("{'page': {'info': {'url': '/dashboard', 'key': 'core_dashboard', 'title': 'Dashboard',"
			+ " 'selectedLanguage': 'en', 'languageNameList': {'en': 'English', 'de': 'Deutsch'},"
			+ " 'viewer': {'id': 7, 'photo': {'icon': '/p/7.png'}},"
			+ " 'dashboardHeaderBadges': {'updates': 3, 'requests': 1, 'messages': 2, 'store': 0},"
			+ " 'dashboardHeaderMenus': {'updates': '1', 'requests': '1', 'messages': '1', 'store': 'null'}},"
			+ " 'layout': {'content': [{'name': 'dashboard', 'params': ["
			+ "{'label': 'Menu', 'attrs': {'href': '#', 'class': 'ui-li-divider menu_divider'}, 'data_attrs': {'role': 'list-divider'}},"
			+ "{'label': 'Home', 'attrs': {'href': '/members/home', 'class': 'ui-btn menu_home'}, 'data_attrs': {'data-icon': 'home'}},"
			+ "{'label': 'Invite', 'attrs': {'href': '/invite', 'class': 'ui-btn menu_invite'}},"
			+ "{'label': 'Notifications', 'attrs': {'href': '/activity/notifications', 'class': 'ui-btn menu_updates'}, 'data_attrs': {'data-icon': 'bell'}},"
			+ "{'label': 'Messages', 'attrs': {'href': '/messages/inbox', 'class': 'ui-btn menu_messages'}, 'data_attrs': {'data-icon': 'envelope'}},"
			+ "{'label': 'Chat', 'attrs': {'href': 'https://demo.webapp.example/cometchat/', 'class': 'ui-btn menu_chat'}, 'data_attrs': {'data-icon': 'comments'}},"
			+ "{'label': 'Blog', 'attrs': {'href': 'http://blog.example/', 'class': 'ui-btn menu_blog'}},"
			+ "{'label': 'Donate', 'attrs': {'href': '/donation', 'class': 'ui-btn menu_donation'}}"
			+ "]}]}}}");

	/** Launches the app and has the page build the dashboard. */
	public static MainActivity withDashboard() {
		MainActivity activity = launch(null);
		// The whole page JSON goes in as the single string argument.
		exec(activity, "processPageData", args(DASHBOARD));
		return activity;
	}

	/** A page's arguments as Cordova passes them: a JSON array. */
	public static String args(Object... values) {
		org.json.simple.JSONArray array = new org.json.simple.JSONArray();
		java.util.Collections.addAll(array, values);
		return array.toJSONString();
	}

	/** What the plugins answered the page through Cordova's message queue. */
	public static String answers(MainActivity activity) {
		// Popping removes the answers, so each one is returned only once.
		return queue(activity).popAndEncode(false);
	}

	static NativeToJsMessageQueue queue(MainActivity activity) {
		// Reads the engine's private field by name. A field of that name must exist on the engine.
		return ReflectionHelpers.getField(activity.mainCwv.getEngine(), "nativeToJsMessageQueue");
	}

	public static void startSite() throws Exception {
		SiteServer.start();
	}
}
