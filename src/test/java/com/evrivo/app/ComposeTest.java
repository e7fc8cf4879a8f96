/*
 * Tests the page calls and native controls around posting and navigation, driving each one through
 * App.exec as the page's Cordova bridge would, or by clicking views. The checks cover the composer
 * row and the post form, the comment and share window, and the action, profile and cover menus.
 * They also cover external links, splash, loader and resize, the double Back exit, echo, and how
 * the composer's controls accumulate. Results are read from the scripts sent to the web views,
 * from dialogs, toasts and started intents, and from view state.
 */
package com.evrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.time.Duration;

import org.json.simple.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The composer, the comment window, the menus, links, splash, loader, Back and echo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ComposeTest {

	@BeforeClass
	public static void site() throws Exception {
		App.startSite();
	}

	static MainActivity withFeed() {
		MainActivity activity = App.launch(null);
		// A home page whose content holds the feed and a timelineCover block.
		App.exec(activity, "processPageData", App.args(PageTest.page("/members/home", "", "", PageTest.FEED
				+ ", {'name': 'timelineCover', 'params': {'choose': '/cover/choose', 'upload': '/cover/upload', 'remove': '/cover/remove'}}")));
		return activity;
	}

	@Test
	public void switchComposerShowsAndHidesTheComposerRow() {
		MainActivity activity = withFeed();
		Header header = activity.content.header;

		App.exec(activity, "switchComposer", "[]");
		assertEquals(View.VISIBLE, header.cPanel.getVisibility());
		// The composer row opens with three controls, and the header and the main wrapper's top
		// margin both grow from dp55 to dp95.
		assertEquals(3, header.cPanel.getChildCount());
		assertEquals(header.dp95, header.getLayoutParams().height);
		assertEquals(header.dp95, ((FrameLayout.LayoutParams) activity.main_wrapper.getLayoutParams()).topMargin);

		App.exec(activity, "hideComposer", "[]");
		assertEquals(View.GONE, header.cPanel.getVisibility());
		assertEquals(header.dp55, ((FrameLayout.LayoutParams) activity.main_wrapper.getLayoutParams()).topMargin);
	}

	@Test
	public void composerButtonOpensPostFormAndShareOrCancelEndsIt() {
		MainActivity activity = withFeed();
		App.exec(activity, "switchComposer", "[]");
		Header header = activity.content.header;

		// Opening a post form turns the dashboard button into Cancel and the composer button into
		// Share.
		header.cPanel.status.performClick();
		assertEquals("javascript:Wall.events.showComposerPanel(); Wall.events.form.showPostForm('null', 'status');",
				App.sent("javascript:Wall").get(0));
		assertEquals("Cancel", header.dashboard.getText().toString());
		assertEquals("Share", header.composer.getText().toString());
		header.composer.performClick();
		assertEquals("javascript:Wall.events.postFromNativeBtn();", App.sent("javascript:Wall").get(1));
		assertEquals("☰", header.dashboard.getText().toString());

		header.cPanel.photo.performClick();
		// A photo post shared before any upload has succeeded sends an alert instead of a second
		// postFromNativeBtn, as the count below checks.
		header.composer.performClick();
		assertEquals("[javascript:alert('You should upload at least one photo.');]", App.sent("javascript:alert").toString());
		assertEquals(1, App.sent("javascript:Wall.events.postFromNativeBtn").size());

		header.dashboard.performClick();
		assertEquals("☰", header.dashboard.getText().toString());
		// Cancel restores the ☰ button and ends the page's composer mode.
		assertFalse(activity.content.isJsComposer);
	}

	@Test
	public void modalWindowPostsCommentOrSharesTheEscapedMessage() {
		MainActivity activity = App.launch(null);
		ModalWindow share = activity.share;
		EditText message = (EditText) share.findViewById(R.id.modalWindowMessage);

		App.exec(activity, "showModalWindow", App.args(1, "post_7"));
		assertEquals(View.VISIBLE, share.getVisibility());
		// A message of only whitespace sends nothing and leaves the window open.
		message.setText("  \n ");
		share.findViewById(R.id.modalWindowAction).performClick();
		assertEquals(View.VISIBLE, share.getVisibility());
		assertTrue(App.sent("javascript:Wall").isEmpty());

		message.setText("It's a\\b\nc");
		share.findViewById(R.id.modalWindowAction).performClick();
		// The text It's a\b, a newline, then c is escaped for the script string: the quote becomes
		// \', the backslash \\ and the newline \n.
		assertEquals("javascript:Wall.events.postComment('It\\'s a\\\\b\\nc', 'post_7');", App.sent("javascript:Wall").get(0));
		assertEquals(View.INVISIBLE, share.getVisibility());
		assertEquals("", message.getText().toString());

		App.exec(activity, "showModalWindow", App.args(2, "photo_3"));
		message.setText("Nice");
		share.findViewById(R.id.modalWindowAction).performClick();
		// Type 1 posts a comment; type 2 shares the content under the given id.
		assertEquals("javascript:Wall.events.shareContent('Nice', 'photo_3');", App.sent("javascript:Wall").get(1));

		App.exec(activity, "showModalWindow", App.args(1, "post_7"));
		message.setText("Never mind");
		// Cancel empties the field and sends nothing, so only the two earlier scripts exist.
		share.findViewById(R.id.modalWindowCancel).performClick();
		assertEquals(View.INVISIBLE, share.getVisibility());
		assertEquals("", message.getText().toString());
		assertEquals(2, App.sent("javascript:Wall").size());
	}

	@Test
	public void actionsMenuLoadsThePickedHref() {
		MainActivity activity = App.launch(null);
		App.exec(activity, "showActionsMenu", App.args(""));
		// An empty list opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Items are split on ";" and each into a label and an href on "+"; "Broken" has no "+", so
		// it keeps its label and gets a null href.
		App.exec(activity, "showActionsMenu", App.args("Edit+/a/edit;Delete+/a/delete;Broken"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete", dialog.getListView().getAdapter().getItem(1));
		assertEquals("Broken", activity.manageActions[2]);
		assertNull(activity.manageActionsHrefs[2]);
		shadowOf(dialog).clickOnItem(1);
		App.idle(10);
		assertEquals("[javascript:$.mobile.changePage('/a/delete');]", App.sent("javascript:$.mobile").toString());
	}

	@Test
	public void pageProfileMenuAndCoverDialogLoadThePickedHref() {
		MainActivity activity = App.launch(null);
		App.exec(activity, "processPageData", App.args(PageTest.page("/profile/7", "Ann",
				"{'label': 'Poke', 'attrs': {'href': '/poke/7'}}, {'label': 'Report', 'attrs': {'href': '/report/7'}}",
				"{'name': 'timelineCover', 'params': {'choose': '/cover/choose', 'remove': '/cover/remove', 'removeLang': 'Drop'}}")));

		App.exec(activity, "showPageProfileMenu", "[]");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		App.idle(10);
		// A profile menu item is loaded with reloadPage set to true, unlike the actions menu's
		// plain changePage.
		assertEquals("[javascript:$.mobile.changePage('/poke/7', {'reloadPage':true})]", App.sent("javascript:$.mobile").toString());

		App.exec(activity, "showCoverDialog", "[]");
		AlertDialog cover = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, cover.getListView().getAdapter().getCount());
		assertEquals("Choose from Photos...", cover.getListView().getAdapter().getItem(0));
		// With choose and remove given, the dialog lists the fixed Choose label and then the
		// removeLang text.
		assertEquals("Drop", cover.getListView().getAdapter().getItem(1));
		shadowOf(cover).clickOnItem(1);
		App.idle(10);
		// Index 1, because the profile menu's click sent the first changePage.
		assertEquals("javascript:$.mobile.changePage('/cover/remove');", App.sent("javascript:$.mobile").get(1));
	}

	@Test
	public void externalUrlsOpenTheBrowser() {
		MainActivity activity = App.launch(null);
		App.exec(activity, "openExternalUrl", App.args("undefined"));
		App.exec(activity, "openExternalUrl", App.args(" "));
		// "undefined" and a lone space both start no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		App.exec(activity, "openExternalUrl", App.args("http://news.example/a"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example/a", browser.getDataString());

		App.exec(activity, "openYouTube", App.args("https://youtube.example/watch?v=1"));
		assertEquals("https://youtube.example/watch?v=1", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void splashLoaderAndResize() {
		MainActivity activity = App.launch(null);
		View splash = activity.findViewById(R.id.splash);
		App.exec(activity, "splashScreen", "[false]");
		// false collapses the splash to width 0; true restores MATCH_PARENT.
		assertEquals(0, splash.getLayoutParams().width);
		App.exec(activity, "splashScreen", "[true]");
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, splash.getLayoutParams().width);

		App.exec(activity, "showLoader", "[]");
		assertEquals(View.VISIBLE, activity.content.loader.getVisibility());
		App.exec(activity, "hideLoader", "[]");
		assertEquals(View.INVISIBLE, activity.content.loader.getVisibility());

		App.exec(activity, "resizeMe", "[]");
		// resizeMe sets the uploader's width to the screen width in pixels.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, activity.uploader.getLayoutParams().width);
	}

	@Test
	public void backTwiceWithinThreeSecondsFinishes() {
		MainActivity activity = App.launch(null);
		activity.onBackPressed();
		assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// After three seconds a press counts as a first press again, so only the next press
		// straight after it finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void echoAnswersThePhrase() {
		MainActivity activity = App.launch(null);
		App.exec(activity, "echo", App.args("hello there"));
		// The answer is read from Cordova's native-to-JS queue, which holds the phrase.
		assertTrue(App.answers(activity).contains("hello there"));
	}

	@Test
	public void composerListOnlySwitchesOn() {
		MainActivity activity = App.launch(null);
		ComposerPanel panel = activity.content.header.cPanel;
		JSONArray photo = new JSONArray();
		photo.add("photo");
		photo.add("poll");
		// "poll" adds no control here.
		panel.updateControls(photo);
		JSONArray link = new JSONArray();
		link.add("link");
		panel.updateControls(link);
		panel.updateControls(null);
		// Later lists and null only add or keep controls: after photo, then link, then null, the
		// panel holds status, photo and link in that order.
		assertEquals(3, panel.getChildCount());
		assertEquals(panel.status, panel.getChildAt(0));
		assertEquals(panel.photo, panel.getChildAt(1));
		assertEquals(panel.link, panel.getChildAt(2));
	}
}
