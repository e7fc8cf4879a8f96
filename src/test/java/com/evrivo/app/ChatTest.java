/*
 * Tests how the app enters the chat page, how the header follows that page, and how the user
 * leaves it. Some tests open the chat from the dashboard list, others through the page's
 * openCometChat call. The chat page's own calls arrive through the object registered on the web
 * view as the NativeCore JavaScript interface, and the tests call it directly. The header's state
 * is read from chatPage, from the title and from which buttons sit in headerWrapper.
 */
package com.evrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.evrivo.core.HeCore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The chat page, its header and the way back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ChatTest {

	static final String CHAT = "https://demo.webapp.example/cometchat/";

	@BeforeClass
	public static void site() throws Exception {
		App.startSite();
	}

	static boolean shows(Header header, View button) {
		// A button counts as shown only while it is a child of headerWrapper, since the header
		// adds and removes these buttons rather than hiding them.
		return button.getParent() == header.headerWrapper;
	}

	/** The chat page's calls on the NativeCore interface. */
	static NativeCore chatPage(MainActivity activity) {
		// The test that uses this checks that the registered interface is activity.plugin itself.
		return (NativeCore) shadowOf(activity.getView()).getJavascriptInterface("NativeCore");
	}

	@Test
	public void dashboardChatRowOpensTheChat() {
		MainActivity activity = App.withDashboard();
		// The click at position 5 must leave the chat address as the last URL loaded and switch
		// the header to chat, as the assertions below check.
		shadowOf((ListView) activity.dash.findViewById(R.id.listview)).performItemClick(5);

		assertTrue(HeCore.cometchatOnAir);
		assertEquals(CHAT, RecordingWebView.urls.get(RecordingWebView.urls.size() - 1));
		assertEquals("Chat", activity.content.header.center.getText().toString());
		assertEquals("←", activity.content.header.chatBack.getText().toString());
	}

	@Test
	public void pageOpensTheChatAndKeepsItsReturnUrl() {
		MainActivity activity = App.launch(null);
		App.exec(activity, "openCometChat", App.args("/groups/5", CHAT));
		assertTrue(HeCore.cometchatOnAir);
		// The first argument is stored as the address to return to; the second is loaded once.
		assertEquals("/groups/5", activity.cometchatReturnUrl);
		assertEquals(1, App.sent(CHAT).size());
	}

	@Test
	public void chatPageDrivesTheHeaderThroughNativeCore() {
		MainActivity activity = App.launch(null);
		NativeCore page = chatPage(activity);
		assertSame(activity.plugin, page);
		Header header = activity.content.header;

		page.showChatHeader();
		page.showChatRoom();
		assertEquals("Chatroom", header.center.getText().toString());
		assertTrue(shows(header, header.chatAddRoom));
		page.openChatRoom("Lounge");
		assertTrue(shows(header, header.chatRoomMembers));
		assertFalse(shows(header, header.chatAddRoom));
		assertEquals("chatroom", header.chatPage);
		page.openChatUser("Ann", "17");
		assertEquals("Ann", header.center.getText().toString());
		assertTrue(shows(header, header.chatRoomSettings));
		page.hideChatUsersBtn();
		assertFalse(shows(header, header.chatRoomSettings));
		page.showChatStart();
		assertEquals("Chat", header.center.getText().toString());
		assertEquals("chat", header.chatPage);

		page.showLoader();
		page.hideLoader();
		assertEquals(View.INVISIBLE, activity.content.loader.getVisibility());
	}

	@Test
	public void exitCometChatReturnsToTheSite() {
		MainActivity activity = App.launch(null);
		App.exec(activity, "openCometChat", App.args("/groups/5", CHAT));
		// Leaving the chat reloads the app's index page, passing the stored return address in
		// returnCometChatUrl, and restores the ☰ dashboard button.
		chatPage(activity).exitCometChat("/groups/5");
		// Runs the main looper so that any work the call posted has run before the assertions.
		App.idle(10);

		assertFalse(HeCore.cometchatOnAir);
		assertEquals(View.VISIBLE, activity.content.loader.getVisibility());
		assertEquals(1, App.sent("file:///android_asset/www/index.html?returnCometChatUrl=/groups/5").size());
		assertEquals("☰", activity.content.header.dashboard.getText().toString());
	}

	@Test
	public void chatHeaderButtons() {
		MainActivity activity = App.launch(null);
		App.exec(activity, "openCometChat", App.args("/groups/5", CHAT));
		Header header = activity.content.header;
		NativeCore page = chatPage(activity);

		page.showChatRoom();
		header.chatAddRoom.performClick();
		assertEquals("Create", header.center.getText().toString());
		assertEquals("create", header.chatPage);
		page.openChatRoom("Lounge");
		header.chatRoomMembers.performClick();
		assertEquals("members", header.chatPage);
		assertEquals(1, App.sent("javascript:$('.add_icon').click();").size());
		// The expected scripts are matched character for character, including the doubled prefix.
		assertEquals(1, App.sent("javascript:javascript:$('#showUserButton').click();").size());

		page.openChatUser("Ann", "17");
		header.chatRoomSettings.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(10);
		// clearChatbox gets the id passed to openChatUser, and only once the confirm dialog's
		// positive button is clicked.
		assertEquals("[javascript:jqcc.chatmobilewebapp.clearChatbox(17);]", App.sent("javascript:jqcc.chatmobilewebapp").toString());
	}

	@Test
	public void chatBackGoesOneLevelUpOrLeavesTheChat() {
		MainActivity activity = App.launch(null);
		App.exec(activity, "openCometChat", App.args("/groups/5", CHAT));
		Header header = activity.content.header;
		// Each row gives chatPage before the Back click, the script Back must send, and chatPage
		// afterwards.
		String[][] levels = {
				{"chatroom", "javascript:jqcc.mobilewebapp.mobileleaveChatroom();jqcc.mobilewebapp.loadLobbyReverse();", ""},
				{"create", "javascript:jqcc.mobilewebapp.loadLobbyReverse();", ""},
				{"members", "javascript:jqcc.mobilewebapp.loadChatroomReverse();jqcc.mobilewebapp.crscrollToBottom();", "chatroom"},
				{"chatuser", "javascript:jqcc.mobilewebapp.loadChatboxReverse();", ""}};
		// The extra header button each level must show afterwards; null means none.
		View[] shown = {null, header.chatAddRoom, header.chatRoomMembers, header.chatRoomMembers};
		for (int i = 0; i < levels.length; i++) {
			header.chatPage = levels[i][0];
			header.chatBack.performClick();
			assertEquals(levels[i][1], RecordingWebView.urls.get(RecordingWebView.urls.size() - 1));
			assertEquals(levels[i][2], header.chatPage);
			// headerWrapper holds 4 children with no extra button and 5 with one.
			assertEquals(shown[i] == null ? 4 : 5, header.headerWrapper.getChildCount());
			assertTrue(shown[i] == null || shows(header, shown[i]));
		}
		assertTrue(HeCore.cometchatOnAir);

		// The last row left chatPage empty, so this press leaves the chat, and the return address
		// is /members/home rather than the /groups/5 given when the chat was opened.
		header.chatBack.performClick();
		App.idle(10);
		assertFalse(HeCore.cometchatOnAir);
		assertEquals(1, App.sent("file:///android_asset/www/index.html?returnCometChatUrl=/members/home").size());
	}

	@Test
	public void otherDashboardRowLeavesTheChatForItsHref() {
		MainActivity activity = App.withDashboard();
		ListView list = (ListView) activity.dash.findViewById(R.id.listview);
		shadowOf(list).performItemClick(5);
		// A second row, clicked while the chat is on air, leaves the chat, and the index page is
		// loaded with the return address the assertion expects.
		shadowOf(list).performItemClick(2);
		App.idle(10);
		assertFalse(HeCore.cometchatOnAir);
		assertEquals(1, App.sent("file:///android_asset/www/index.html?returnCometChatUrl=/members/home").size());
	}
}
