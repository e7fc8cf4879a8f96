/*
 * Drives MainActivity under Robolectric through the bridge calls a page makes, such as
 * processPageData, slideOut, setTheme and updateDashboardHeader. It then checks the native header,
 * the dashboard list, the sliding content and the theme colours that result, along with the
 * scripts sent back to the web view. Each test launches a fresh activity and feeds it JSON built
 * by page or taken from the shared dashboard fixture. RecordingWebView records every loaded url,
 * so assertions can check the count and order of scripts. HeCore keeps its language list and
 * selected position in static state, so some tests read that state rather than assume a fixed
 * position.
 */
package com.evrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrivo.core.HeCore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The page's data, the header, the dashboard, sliding and themes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PageTest {

	/**
	 * Builds a page-data payload from a url, a title, header menu entries and content widgets, and
	 * passes it through App.json. The menu and content strings are spliced in as they are, so each
	 * must be empty or a list of comma-separated objects. The language block always offers en and
	 * de with de selected, and the language assertions rely on that.
	 */
	static String page(String url, String title, String menu, String content) {
		return App.json("{'page': {'info': {'url': '" + url + "', 'key': 'core_index', 'title': '" + title + "',"
				+ " 'selectedLanguage': 'de', 'languageNameList': {'en': 'English', 'de': 'Deutsch'}},"
				+ " 'layout': {'header': [{'params': {'menu': [" + menu + "]}}], 'content': [" + content + "]}}}");
	}

	/**
	 * A feed widget with two composer options and one list entry. The filter test expects the
	 * header spinner to offer two rows, where position 1 carries type membership, mode friends and
	 * list_id 4.
	 */
	static final String FEED = "{'name': 'feed', 'params': {'composer': {'composes': ['photo', 'checkin']},"
			+ " 'list': [{'title': 'Friends', 'type': 'membership', 'mode': 'friends', 'list_id': 4}]}}";

	/**
	 * Starts the stub site once for the class, before any test launches the activity against it.
	 */
	@BeforeClass
	public static void site() throws Exception {
		App.startSite();
	}

	@Test
	public void feedPageShowsMostRecentAndFilterSendsItsChoice() {
		MainActivity activity = App.launch(null);
		// Adds a timelineCover widget beside the feed, so the test can check that the cover's
		// params reach activity.timelineCover.
		App.exec(activity, "processPageData", App.args(page("/members/home", "", "", FEED
				+ ", {'name': 'timelineCover', 'params': {'upload': '/cover/upload'}}")));

		Header header = activity.content.header;
		// On a feed page the title comes from the feed filter, not from the empty page title. The
		// spinner replaces the centred title view, which is hidden.
		assertEquals("Most Recent", header.title);
		assertEquals(View.VISIBLE, header.fFilter.getVisibility());
		assertEquals(View.GONE, header.center.getVisibility());
		assertEquals(2, header.fFilter.getAdapter().getCount());
		assertEquals("/cover/upload", activity.timelineCover.get("upload"));
		// The language block from page reaches HeCore: two languages, with de at the selected
		// position.
		assertEquals(2, HeCore.getLangsCount());
		assertEquals("de", HeCore.getLangKey(HeCore.selectedLanguagePos));

		// Selecting position 1 sends that entry's type, mode and list_id to the page's feed
		// filter. Because the script is the newest one recorded, it is read from the end of the
		// url list.
		header.fFilter.getOnItemSelectedListener().onItemSelected(header.fFilter, null, 1, 1);
		assertEquals("javascript:window.__activityFeed.filterFeed('membership', 'friends', '4');",
				RecordingWebView.urls.get(RecordingWebView.urls.size() - 1));
	}

	@Test
	public void oneHeaderMenuItemShowsPlusThatLoadsItsHref() {
		MainActivity activity = App.launch(null);
		// A feed page comes first, so the test can check that a later non-feed page hides the
		// composer again.
		App.exec(activity, "processPageData", App.args(page("/members/home", "", "", FEED)));
		// A single menu entry with an href. The empty content string leaves the layout with no
		// widgets.
		App.exec(activity, "processPageData", App.args(page("/blogs", "Blogs", "{'label': 'New', 'attrs': {'href': '/blogs/create'}}", "")));

		Header header = activity.content.header;
		assertEquals("Blogs", header.center.getText().toString());
		assertFalse(header.composer.isShown());
		assertEquals(View.VISIBLE, header.actions.getVisibility());
		// With exactly one menu entry, the actions button shows a plus sign.
		assertEquals("✚", header.actions.getText().toString());
		header.actions.performClick();
		// Clicking the plus loads the entry's href through a page change, exactly once.
		assertTrue(App.sent("javascript:$.mobile.changePage('/blogs/create'").size() == 1);
	}

	@Test
	public void severalHeaderMenuItemsOpenTheHeadMenu() {
		MainActivity activity = App.launch(null);
		App.exec(activity, "processPageData", App.args(page("/blogs", "Blogs",
				"{'label': 'Edit', 'attrs': {'href': '/blogs/edit'}}, {'label': 'Delete', 'attrs': {'href': '/blogs/delete'}}", "")));

		// With two or more menu entries, the button shows a gear, and a click opens a dialog
		// listing the labels in order.
		assertEquals("⚙", activity.content.header.actions.getText().toString());
		activity.content.header.actions.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete", dialog.getListView().getAdapter().getItem(1));
		// Item 1 is Delete. App.idle gives the click's work time to run before its page change is
		// counted.
		shadowOf(dialog).clickOnItem(1);
		App.idle(10);
		assertEquals(1, App.sent("javascript:$.mobile.changePage('/blogs/delete'").size());
	}

	@Test
	public void dashboardShowsRowsBadgesAndHeader() {
		MainActivity activity = App.withDashboard();
		ListView list = (ListView) activity.dash.findViewById(R.id.listview);

		// the search header, then the divider, Home, Notifications, Messages, Chat and Blog
		assertEquals(7, list.getAdapter().getCount());
		// The divider row shows its label in upper case.
		View divider = list.getAdapter().getView(1, null, list);
		assertEquals("MENU", ((TextView) divider.findViewById(R.id.dashboard_item_title)).getText().toString());
		View home = list.getAdapter().getView(2, null, list);
		assertEquals("⌂", ((TextView) home.findViewById(R.id.dashboard_item_font_icon)).getText().toString());
		// Home has no badge in the fixture, so its badge view is hidden. Notifications and
		// Messages show the fixture's counts of 3 and 2.
		assertEquals(View.GONE, home.findViewById(R.id.dashboardItemNotification).getVisibility());
		TextView updates = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.dashboardItemNotification);
		assertEquals("3", updates.getText().toString());
		TextView messages = (TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.dashboardItemNotification);
		assertEquals("2", messages.getText().toString());

		// The same counts appear in the search header's shortcut badges. Tapping each shortcut's
		// wrapper loads the notifications page or the inbox, once each.
		assertEquals("3", ((TextView) list.findViewById(R.id.itemUpdatesCount)).getText().toString());
		assertEquals("2", ((TextView) list.findViewById(R.id.itemMessagesCount)).getText().toString());
		list.findViewById(R.id.itemUpdatesWrapper).performClick();
		list.findViewById(R.id.itemMessagesWrapper).performClick();
		assertEquals(1, App.sent("javascript:$.mobile.changePage('/activity/notifications'").size());
		assertEquals(1, App.sent("javascript:$.mobile.changePage('/messages/inbox'").size());
	}

	@Test
	public void dashboardRowTapsLoadTheirHrefsOrOpenTheBrowser() {
		MainActivity activity = App.withDashboard();
		ListView list = (ListView) activity.dash.findViewById(R.id.listview);

		// Row 2 is Home. A site href is loaded with reloadPage true and remembered in
		// HeCore.lastUrl.
		shadowOf(list).performItemClick(2);
		assertEquals("javascript:$.mobile.changePage('/members/home', {'reloadPage':true});",
				App.sent("javascript:$.mobile").get(0));
		assertEquals("/members/home", HeCore.lastUrl);

		// Row 6 is the Blog entry, whose address is off the site. Tapping it starts an outside
		// activity for that address instead of changing the page.
		shadowOf(list).performItemClick(6);
		assertEquals("http://blog.example/", shadowOf(activity).getNextStartedActivity().getDataString());

		// Tapping the divider or the search header loads nothing, so the one page change from Home
		// stays the only one.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(0);
		assertEquals(1, App.sent("javascript:$.mobile").size());
	}

	@Test
	public void dashboardLanguageSpinnerChangesLanguageOnlyOnANewChoice() {
		MainActivity activity = App.withDashboard();
		Spinner langs = (Spinner) activity.dash.findViewById(R.id.listview).findViewById(R.id.header_langs);
		assertEquals(View.VISIBLE, langs.getVisibility());
		// With two languages, 1 minus the selected position gives the other one: 0 becomes 1, and
		// 1 becomes 0.
		int other = 1 - HeCore.selectedLanguagePos;

		// the first selection is the one that building the header makes
		langs.getOnItemSelectedListener().onItemSelected(langs, null, HeCore.selectedLanguagePos, 0);
		// Only a choice that differs from the current one sends changeLanguage, with the locale
		// url and the new key. The repeat selection before it sends nothing.
		langs.getOnItemSelectedListener().onItemSelected(langs, null, other, other);
		assertEquals("[javascript:core.changeLanguage('http://demo.portal.example/utility/locale', '"
				+ HeCore.getLangKey(other) + "')]", App.sent("javascript:core").toString());
	}

	@Test
	public void dashboardSearchSendsTheSiteSearchAndClearsTheBox() {
		MainActivity activity = App.withDashboard();
		EditText search = (EditText) activity.dash.findViewById(R.id.listview).findViewById(R.id.dashboard_header_search);

		// A query of only spaces is ignored: Enter sends no page change.
		search.setText("  ");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(App.sent("javascript:$.mobile").isEmpty());

		// A real query is sent as a site-search page change with reloadPage false, and the box is
		// emptied afterwards.
		search.setText("cats");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("javascript:$.mobile.changePage('http://demo.webapp.example/search?search=cats&format=json&REQUEST_TYPE=xmlhttprequest', {'reloadPage':false});",
				App.sent("javascript:$.mobile").get(0));
		assertEquals("", search.getText().toString());
	}

	@Test
	public void slidingMovesContentAndTellsThePage() {
		MainActivity activity = App.launch(null);
		// Before any dashboard data has arrived, slideOut leaves the content where it is.
		App.exec(activity, "slideOut", "[]");
		assertFalse(activity.content.expanded);

		App.exec(activity, "processPageData", App.args(App.DASHBOARD));
		App.exec(activity, "slideOut", "[]");
		assertTrue(activity.content.expanded);
		assertEquals(View.VISIBLE, activity.content.screen.getVisibility());
		App.exec(activity, "slideIn", "[]");
		assertFalse(activity.content.expanded);
		// Each slide tells the page its state, opened and then closed, in the order the slides
		// happened.
		assertEquals("[javascript:window.dashboardStatus='opened';, javascript:window.dashboardStatus='closed';]",
				App.sent("javascript:window.dashboardStatus").toString());

		// The header's dashboard button toggles the slide: the first press opens it and the second
		// closes it. After dashboardEnabled false, a third press leaves it closed.
		activity.content.header.dashboard.performClick();
		assertTrue(activity.content.expanded);
		activity.content.header.dashboard.performClick();
		App.exec(activity, "dashboardEnabled", "[false]");
		activity.content.header.dashboard.performClick();
		assertFalse(activity.content.expanded);
	}

	@Test
	public void themeColoursTheHeaderAndTheDashboardBuiltAfterIt() {
		MainActivity activity = App.launch(null);
		// setTheme colours the header with that theme's item-hover colour.
		App.exec(activity, "setTheme", App.args("orange"));
		assertEquals(activity.getResources().getColor(R.color.orangeDashboardItemHover),
				((ColorDrawable) activity.content.header.getBackground()).getColor());

		// A dashboard built after setTheme takes the same theme. The list gets the theme's
		// background colour, and the divider row gets its hover colour.
		App.exec(activity, "processPageData", App.args(App.DASHBOARD));
		ListView list = (ListView) activity.dash.findViewById(R.id.listview);
		assertEquals(activity.getResources().getColor(R.color.orangeDashboardBackground),
				((ColorDrawable) list.getBackground()).getColor());
		assertEquals(activity.getResources().getColor(R.color.orangeDashboardItemHover),
				((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());

		// An unknown theme name falls back to the default hover colour.
		App.exec(activity, "setTheme", App.args("unknown"));
		assertEquals(activity.getResources().getColor(R.color.defaultDashboardItemHover),
				((ColorDrawable) activity.content.header.getBackground()).getColor());
	}

	@Test
	public void updateDashboardHeaderShowsTheCounts() {
		MainActivity activity = App.withDashboard();
		ListView list = (ListView) activity.dash.findViewById(R.id.listview);
		// Zero counts hide the header badges. The later call with non-zero counts shows them, with
		// the first argument as updates and the second as messages.
		App.exec(activity, "updateDashboardHeader", "[0, 0, 0]");
		assertEquals(View.GONE, list.findViewById(R.id.itemUpdatesCount).getVisibility());
		App.exec(activity, "updateDashboardHeader", "[5, 4, 9]");

		assertEquals(View.VISIBLE, list.findViewById(R.id.itemUpdatesCount).getVisibility());
		assertEquals("5", ((TextView) list.findViewById(R.id.itemUpdatesCount)).getText().toString());
		assertEquals("4", ((TextView) list.findViewById(R.id.itemMessagesCount)).getText().toString());
	}

	@Test
	public void languagesKeepPairsAndSelectedPosition() {
		org.json.simple.JSONObject names = new org.json.simple.JSONObject();
		names.put("fr", "Français");
		// A single language is not enough: hasLanguages stays false until a second name is added.
		HeCore.processLanguages("fr", names);
		assertFalse(HeCore.getInstance().hasLanguages());
		names.put("it", "Italiano");
		HeCore.processLanguages("it", names);
		assertTrue(HeCore.getInstance().hasLanguages());
		// The selected key sets the selected position, so the name at that position is the name of
		// the selected language.
		assertEquals("Italiano", HeCore.getLangValue(HeCore.selectedLanguagePos));
		// A null name map leaves no languages at all.
		HeCore.processLanguages("xx", null);
		assertEquals(0, HeCore.getLangsCount());
	}

	@Test
	public void dashboardWidthLeavesTheDashboardButton() {
		MainActivity activity = App.launch(null);
		float density = activity.getResources().getDisplayMetrics().density;
		// calculateWidth leaves 50 dp for the dashboard button. At density 1.0 a width of 1000 px
		// gives 950, and at density 2.0 it gives 900.
		assertEquals(1000 - Math.round(50 * density), HeCore.getInstance().calculateWidth(1000, activity));
	}

	@Test
	public void themesFallBackToDefault() {
		Themes themes = new Themes();
		// Each getter maps a theme name to a resource and falls back to the default for null and
		// unknown names. Gray maps to the sky-blue background.
		assertEquals(R.color.defaultDashboardBackground, themes.getThemeBackground(null));
		assertEquals(R.color.skyblueDashboardBackground, themes.getThemeBackground("gray"));
		assertEquals(R.color.defaultDashboardItemBorder, themes.getThemeDelimiter("old"));
		assertEquals(R.drawable.default_listselector, themes.getThemeSelector("nope"));
		assertEquals(R.color.greenDashboardItemHover, themes.getThemeHeader("green"));
	}

	@Test
	public void dashboardParseSkipsHiddenEntriesAndMissingBadges() {
		MainActivity activity = App.launch(null);
		Dashboard dash = activity.dash;
		// parse reads double-quoted JSON, so the fixture's single quotes are swapped first.
		// Entries marked hidden are skipped, which leaves six items.
		dash.parse(App.DASHBOARD.replace("'", "\""));
		assertEquals(6, ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(dash, "items")).size());

		// Removes both the badge block and the header-menu block. The header counts must then
		// default to 0 rather than be missing.
		dash.parse(App.DASHBOARD.replaceAll("\"dashboardHeaderBadges\": \\{[^}]*\\},", "")
				.replaceAll("\"dashboardHeaderMenus\": \\{[^}]*\\}", "\"x\": 1"));
		// The same map object is read again after the next parse, so parse must update it in place
		// rather than replace it.
		java.util.HashMap<String, Long> header = org.robolectric.util.ReflectionHelpers.getField(dash, "dashboardHeader");
		assertEquals(Long.valueOf(0), header.get("updates_value"));
		assertEquals(Long.valueOf(0), header.get("messages"));

		// menus without badges
		dash.parse(App.DASHBOARD.replaceAll("\"dashboardHeaderBadges\": \\{[^}]*\\},", ""));
		// With menus but no badges, the updates menu flag is 1 while the updates badge count stays
		// 0.
		assertEquals(Long.valueOf(1), header.get("updates"));
		assertEquals(Long.valueOf(0), dash.updates);

		// Text that is not JSON empties the item list.
		dash.parse("not json");
		assertTrue(((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(dash, "items")).isEmpty());

		// a first dashboard that does not parse is empty
		dash = App.launch(null).dash;
		// A first dashboard built from unparseable data still gets a list, holding a single row.
		dash.create("not json", "default");
		assertEquals(1, ((ListView) dash.findViewById(R.id.listview)).getAdapter().getCount());
	}
}
