/*
 * Builds the app's top bar and switches it among three layouts inside the horizontal
 * headerWrapper: standard (menu button, title or feed-filter spinner, composer and actions
 * buttons), composer (Cancel and Share) and chat. A ComposerPanel is also added to the header.
 * Construction converts dp sizes, loads the icon font and the icon-name table, then builds the
 * standard controls. init(MainActivity) must follow once the header sits inside a Content parent,
 * because it routes clicks to that parent and sets up the panel. Callers set public fields such as
 * title, showComposer, showActions, actionsType and module, then call updateHeader; onClick
 * dispatches on view tags and drives the web view through javascript: URLs. Opening or closing the
 * panel resizes the header between dp95 and dp55 and moves activity.main_wrapper's top margin to
 * match.
 */
package com.evrivo.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrivo.core.HeCore;

import java.util.Hashtable;

import org.apache.cordova.CordovaWebView;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Header extends LinearLayout implements View.OnClickListener {

	/**
	 * These buttons are replaced with newly inflated ones whenever the header switches layout, so
	 * their click listeners have to be set again after each switch.
	 */
	Button dashboard, actions;
	Spinner fFilter;
	public Button center;
	Button composer;
	TextView label;

	String TAG = "Header";
	public JSONArray composers;
	JSONArray feedFilter;
	LinearLayout headerWrapper;
	LinearLayout composerPanel;

	int menuSize = 200;
	int startPosition = 50;
	int slideDuration = 500;
	int buttonWidth = 50;

	Typeface font;

	public boolean showComposer;
	public boolean showActions;

	MainActivity activity;
	ViewGroup content;

	boolean isFeed = false;
	String actions_href = "";
	CordovaWebView cwv;
	/**
	 * These start as plain numbers and hold pixel values once initLayout converts them; dp55 is
	 * the plain header height and dp95 the height with the composer panel open.
	 */
	int dp55 = 55;
	int dp40 = 40;
	int dp95 = 95;
	int buttonWidth2 = 50;
	public String title = "";
	public String actionsType = "";
	public String actionsHref = "";
	public String pageUrl = "";
	public String module = "";
	public Button chatBack;
	public Button chatAddRoom;
	public Button chatRoomMembers;
	public Button chatRoomSettings;

	/**
	 * Field initializers run after the LinearLayout super constructor, so getContext() is already
	 * valid here, and cPanel and composerParams both exist before initLayout configures them.
	 */
	ComposerPanel cPanel = new ComposerPanel(getContext());
	/**
	 * Records whether the composer panel is open, so toChat knows to collapse it before rebuilding
	 * the row.
	 */
	boolean cPanelVisible = false;
	LinearLayout.LayoutParams composerParams = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	/**
	 * When true, the next switchHeader builds the standard layout. toComposer sets it to true and
	 * toStandart sets it to false, so repeated calls alternate between the two; it starts as true.
	 */
	public boolean mode = true;
	/**
	 * Names the chat screen currently shown ("", "chatroom", "create", "members" or "chatuser")
	 * and decides what the back button does in onClick.
	 */
	public String chatroomName = "";
	public String chatPage = "";
	public String chatUserId = "";

	/**
	 * Maps icon names such as "reorder" or "edit" to the text drawn with the icon font; looking up
	 * an unknown name returns null.
	 */
	Hashtable<String, String> system_icons;

	public Header(Context context) {
		super(context);
		initLayout();
	}

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	/**
	 * The dp conversions come first because initHeaderWrapper reads dp55, and the font and icon
	 * table come next because createControls reads both.
	 */
	public void initLayout() {

		Resources r = this.getResources();

		// Converts density-independent units to pixels. On a 2.0 density screen, 50 becomes 100 px.
		buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				50, r.getDisplayMetrics());

		dp55 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55,
				r.getDisplayMetrics());
		dp40 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				r.getDisplayMetrics());
		dp95 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				95, r.getDisplayMetrics());
		
		font = Typeface.createFromAsset(this.getContext().getAssets(), this.getContext().getString(R.string.font_name));
		
		this.system_icons = new Hashtable<String,String>();
		
		// Keys and values are paired by index, so the values array must be at least as long as the
		// keys array; when a key repeats, its last value wins.
		String[] keys = this.getContext().getResources().getStringArray(R.array.system_icons_keys);
		String[] values = this.getContext().getResources().getStringArray(R.array.system_icons_values);
		
		for (int i=0; i<keys.length;i++) {
			this.system_icons.put(keys[i], values[i]);
		}

		initHeaderWrapper();
		createControls();
		
	}

	/**
	 * Must run after the header is attached to a Content view, because it casts getParent() to
	 * Content. It also sets activity, which initCPanel, update and onClick all depend on.
	 */
	public void init(MainActivity mainActivity) {

		dashboard.setOnClickListener((Content) getParent());
		composer.setOnClickListener((Content) getParent());
		actions.setOnClickListener(this);
		activity = mainActivity;
		cwv = activity.mainCwv;
		Log.i(TAG, "FLAG header theme " + activity.theme);

		initCPanel();
	}

	public void update() {
		this.setBackgroundColor(this.activity.getResources().getColor(this.activity.themes.getThemeHeader(activity.theme)));
	}

	@SuppressLint("NewApi")
	public void updateHeader() {
		LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams lp2 = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		int w = this.getResources().getConfiguration().screenWidthDp;

		// Shorten long titles on narrow screens
		String title;
		if (this.title == null)
			this.title = "";
		// For example, on a 360dp-wide screen a 30-character title keeps its first 23 characters
		// plus "...", 26 in all; on screens wider than 480dp the full title is shown.
		if (w <= 480 && this.title.length() > 23) {
			title = new StringBuilder(this.title.substring(0, 23)).append("...")
					.toString();
		} else {
			title = this.title;
		}
		
		// While the JS composer is active, the center button keeps its composer caption instead of
		// the page title.
		if(!this.activity.content.isJsComposer)	{
			center.setText(title);
		}

		if (showComposer && showActions) {
			Log.d(TAG, "hide 1");
			hideActionsBtn();
		}

		if (showActions) {
			actions.setText(this.system_icons.get(actionsType));
			showActionsBtn();
			// On the "page" module the actions button is attached and given its icon, then hidden.
			if (module.equals("page")) {
				Log.d(TAG, "hide 2");
				this.actions.setVisibility(View.GONE);
			}
		} else {
			Log.d(TAG, "hide 3");
			hideActionsBtn();
		}

		// The composer button is attached lazily the first time it is needed; the parent check
		// keeps it from being added twice, which addView would reject with an exception.
		if (showComposer && composer.getParent() == null) {
			headerWrapper.addView(composer, composerParams);
		}
		// Only the standard composer button carries this tag; in composer mode the Share button
		// (tag "share_btn") keeps its own visibility.
		if (composer.getTag().equals("composer_btn")) {
			composer.setVisibility(showComposer ? View.VISIBLE : View.GONE);
		}

		// For example, two filters give the items "Most Recent", first title, second title;
		// spinner position p above 0 maps to feedFilter entry p-1.
		if (isFeed && feedFilter != null) {
			String data[] = new String[feedFilter.size()+1];
			data[0] = "Most Recent";
			for (int i=0;i<feedFilter.size();i++) {
				JSONObject f = (JSONObject) feedFilter.get(i);
				data[i+1] = (String) f.get("title");
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					R.layout.feedlist_caption, R.id.feedlist_item_title,data);
			adapter.setDropDownViewResource(R.layout.feedlist_listitem);
			fFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					String type = "";
					String mode= "";
					Long list_id=0L;
					// Position 0 ("Most Recent") sends empty type and mode with list_id 0. Null
					// fields become "" because jsEscape cannot take null.
					if (pos != 0 && id != 0) {
						type = (String) ((JSONObject) feedFilter.get(pos-1)).get("type");
						mode = (String) ((JSONObject) feedFilter.get(pos-1)).get("mode");
						list_id = (Long) ((JSONObject) feedFilter.get(pos-1)).get("list_id");
						if (type == null) type = "";
						if (mode == null) mode = "";
					}
					// Type and mode are escaped so that no character in them can end the quoted
					// JavaScript string.
					String url = "javascript:window.__activityFeed.filterFeed('" + jsEscape(type) + "', '" + jsEscape(mode) + "', '"+ list_id + "');";
					activity.loadUrl(url);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
				
			});
			this.fFilter.setAdapter(adapter);
			fFilter.setVisibility(View.VISIBLE);
			// The spinner and the center button swap params: the one shown gets wrap-content and
			// the hidden one a zero width.
			fFilter.setLayoutParams(lp1);
			center.setVisibility(View.GONE);
			center.setLayoutParams(lp2);
		} else {
			fFilter.setVisibility(View.GONE);
			fFilter.setLayoutParams(lp2);
			center.setVisibility(View.VISIBLE);
			lp1.gravity = Gravity.CENTER_VERTICAL;
			center.setLayoutParams(lp1);
		}
	}

	@SuppressLint("NewApi")
	public void initCPanel() {
		LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				dp40);

		cPanel.setBackgroundColor(this.getContext().getResources()
				.getColor(R.color.white));
		cPanel.setLayoutParams(lParams);
		cPanel.setBackground(this.getContext().getResources()
				.getDrawable(R.drawable.cpanel_border));
		cPanel.setVisibility(GONE);
		lParams.weight = 1;
		lParams.gravity = Gravity.CENTER_VERTICAL;
		// cPanel.init needs activity, which is why initCPanel is called only from init.
		cPanel.init(activity);
		cPanel.setOrientation(LinearLayout.HORIZONTAL);

		addCPanel();
	}

	public void addCPanel() {
		// The panel is appended to this header after headerWrapper and stays GONE until
		// showComposerBtn reveals it.
		this.addView(cPanel);
	}

	/**
	 * The header grows to dp95 to hold the composer panel, and fieldDown pushes the main content
	 * down by the same amount so the two stay in step.
	 */
	public void showComposerBtn() {
		cPanelVisible = true;
		// The panel's buttons are rebuilt from the composers list before the panel becomes
		// visible.
		cPanel.updateControls(composers);
		cPanel.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dp95);
		this.setLayoutParams(lParams);
		fieldDown();
	}

	/**
	 * Reverses showComposerBtn by shrinking the header to dp55 and moving the content up to match.
	 */
	public void hideComposerBtn() {
		cPanelVisible = false;
		cPanel.setVisibility(View.GONE);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dp55);
		this.setLayoutParams(lParams);
		fieldUp();
	}

	public void showActionsBtn() {
		// On first use, actions is not attached to any parent and has to be added. Either way it
		// is made visible, since an earlier page may have hidden it.
		if (actions.getParent() == null) {
			LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			layoutParams.setMargins(0, 0, 10, 0);
			this.headerWrapper.addView(actions, layoutParams);
		}
		actions.setVisibility(View.VISIBLE);
	}

	public void hideActionsBtn() {
		Log.d(TAG, "hideActionsBtn");
		actions.setVisibility(View.GONE);
	}

	/**
	 * Builds fresh standard controls and adds menu button, spacer, filter spinner, center title
	 * and spacer to headerWrapper. The composer and actions buttons are created here but attached
	 * later by updateHeader and showActionsBtn. Any exception is logged and swallowed, leaving the
	 * controls after it unassigned.
	 */
	private void createControls() {
		try {
			LinearLayout.LayoutParams layoutParams;

			// buttonWidth is already in pixels, so the menu button is a 50dp square.
			layoutParams = new LinearLayout.LayoutParams(buttonWidth,
					buttonWidth);
			layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			dashboard = (Button)inflate(this.getContext(), R.layout.dashboard_button, null);
			dashboard.setText(system_icons.get("reorder"));
			dashboard.setLayoutParams(layoutParams);
			dashboard.setTypeface(font);
			dashboard.setTag("dashboard_btn");
			
			LinearLayout.LayoutParams fFilterParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			fFilterParams.gravity = Gravity.CENTER;
			fFilterParams.weight = 2;
		
			fFilter = (Spinner)inflate(this.getContext(), R.layout.dashboard_spinner, null);
			fFilter.setLayoutParams(fFilterParams);
			fFilter.setTag("center_filter");
			// INVISIBLE still takes up space until updateHeader sets the spinner to VISIBLE or
			// GONE.
			fFilter.setVisibility(View.INVISIBLE);
			
			// The height of 50 is in raw pixels here, unlike buttonWidth.
			layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, 50);
			layoutParams.gravity = Gravity.CENTER;
			center = (Button) inflate(this.getContext(), R.layout.dashboard_button,
					null);
			center.setLayoutParams(layoutParams);
			center.setText(this.title);
			center.setTag("center_btn");
			center.setTextSize(18);

			// This is the shared field, so updateHeader attaches the composer button with these
			// gravity and margin settings.
			composerParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			composerParams.setMargins(0, 0, 10, 0);
			composer = (Button) inflate(this.getContext(), R.layout.dashboard_button,
					null);
			composer.setText(system_icons.get("edit"));
			composer.setTypeface(font);
			composer.setTag("composer_btn");
			composer.setTextSize(30);

			actions = (Button) inflate(this.getContext(), R.layout.dashboard_button,
					null);
			// actions shares this params object with center; showActionsBtn gives it its own
			// params when it attaches the button.
			actions.setLayoutParams(layoutParams);
			actions.setWidth(50);
			actions.setTypeface(font);
			actions.setTag("actions_btn");
			actions.setTextSize(30);
			
			LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Both spacers carry weight 2 and share the row's leftover width with the weighted
			// spinner.
			spacerParams.weight = 2;
			TextView tv1 = new TextView(getContext());
			tv1.setLayoutParams(spacerParams);
			
			TextView tv2 = new TextView(getContext());
			tv2.setLayoutParams(spacerParams);

			headerWrapper.addView(dashboard);
			headerWrapper.addView(tv1);
			headerWrapper.addView(fFilter);
			headerWrapper.addView(center);
			headerWrapper.addView(tv2);
			
			
		} catch (Exception e) {
			Log.e("flag " , "flag " + e.getMessage());
		}
	}

	public void initHeaderWrapper() {
		// Inner row of height dp55 and weight 1; all three layouts clear it and rebuild their
		// controls inside it.
		headerWrapper = new LinearLayout(this.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dp55);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.weight = 1;
		headerWrapper.setLayoutParams(layoutParams);
		headerWrapper.setOrientation(HORIZONTAL);
		this.addView(headerWrapper);
	}

	public void switchHeader() {
		if (mode) {
			toStandart();
		} else {
			toComposer();
		}
	}

	/**
	 * Replaces the row with Cancel, spacer, a "Share Something..." caption, spacer and Share;
	 * Cancel and Share reach this header's onClick through their tags.
	 */
	public void toComposer() {
		headerWrapper.removeAllViews();

		LinearLayout.LayoutParams dashParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dashParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		centerParams.weight = 2;
		// This local shadows the composerParams field and uses buttonWidth as its height.
		LinearLayout.LayoutParams composerParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, buttonWidth);
		composerParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

		this.dashboard = (Button) inflate(this.getContext(),
				R.layout.dashboard_button, null);
		this.dashboard.setText("Cancel");
		this.dashboard.setTypeface(font);
		this.dashboard.setTag("cancel_btn");
		this.dashboard.setTextSize(14);

		this.dashboard.setOnClickListener(this);
		this.dashboard.setPadding(10, 0, 0, 0);

		this.center = (Button) inflate(this.getContext(),
				R.layout.dashboard_button, null);
		this.center.setText("Share Something...");
		this.center.setTextSize(16);
		this.center.setOnClickListener(this);

		this.composer = (Button) inflate(this.getContext(),
				R.layout.dashboard_button, null);
		this.composer.setText("Share");
		this.composer.setTypeface(font);
		this.composer.setTag("share_btn");
		this.composer.setTextSize(14);

		this.composer.setOnClickListener(this);
		this.composer.setPadding(0, 0, 10, 0);

		LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		spacerParams.weight = 2;
		TextView tv1 = new TextView(getContext());
		TextView tv2 = new TextView(getContext());

		headerWrapper.addView(this.dashboard, dashParams);
		headerWrapper.addView(tv1, spacerParams);
		headerWrapper.addView(this.center, centerParams);
		headerWrapper.addView(tv2, spacerParams);
		headerWrapper.addView(this.composer, composerParams);

		// Setting mode to true means the switchHeader call made by Cancel or Share returns to the
		// standard layout.
		mode = true;
	}

	/**
	 * createControls makes new buttons, so the listeners set in init are lost; they are set again
	 * here, after updateHeader has placed the composer and actions buttons.
	 */
	public void toStandart() {
		headerWrapper.removeAllViews();

		createControls();

		updateHeader();

		dashboard.setOnClickListener((Content) getParent());
		composer.setOnClickListener((Content) getParent());
		actions.setOnClickListener(this);

		mode = false;
	}

	/**
	 * The composer panel is hidden first so that the header height and content margin return to
	 * the dp55 layout.
	 */
	public void toChat() {
		if (cPanelVisible) {
			hideComposerBtn();
		}
		headerWrapper.removeAllViews();
		LinearLayout.LayoutParams dashParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dashParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		centerParams.weight = 2;
		 LayoutParams layoutParams =
		 new
		 LinearLayout.LayoutParams(buttonWidth,buttonWidth);

		this.chatBack = (Button) inflate(this.getContext(),
				R.layout.dashboard_button, null);
		 this.chatBack.setText(system_icons.get("arrow-left"));
		 this.chatBack.setLayoutParams(layoutParams);
		 this.chatBack.setTypeface(font);
		 this.chatBack.setTag("chat_back_btn");

		 this.chatBack.setOnClickListener(this);

		this.center = (Button) inflate(this.getContext(),
				R.layout.dashboard_button, null);
		this.center.setText("Chat");
		this.center.setTextSize(16);
		// The add, members and settings buttons get listeners but are not placed in the row here;
		// onClick puts the add or members button back when returning from the create or members
		// screen.
		this.chatAddRoom = (Button) inflate(this.getContext(),
				R.layout.dashboard_button, null);
		 this.chatAddRoom.setText(system_icons.get("plus"));
		 this.chatAddRoom.setTypeface(font);
		 this.chatAddRoom.setTag("chat_add_btn");
		 this.chatAddRoom.setTextSize(30);
		 this.chatAddRoom.setOnClickListener(this);
		 
		 this.chatRoomMembers = (Button) inflate(this.getContext(),
					R.layout.dashboard_button, null);
		 this.chatRoomMembers.setText(system_icons.get("user"));
		 this.chatRoomMembers.setTypeface(font);
		 this.chatRoomMembers.setTag("chat_members_btn");
		 this.chatRoomMembers.setTextSize(30);
		 this.chatRoomMembers.setOnClickListener(this);
		 
		 this.chatRoomSettings = (Button) inflate(this.getContext(),
					R.layout.dashboard_button, null);
		 this.chatRoomSettings.setText(system_icons.get("cancel"));
		 this.chatRoomSettings.setTypeface(font);
		 this.chatRoomSettings.setTag("chat_sett_btn");
		 this.chatRoomSettings.setTextSize(26);
		 this.chatRoomSettings.setOnClickListener(this);

		LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		spacerParams.weight = 2;
		TextView tv1 = new TextView(getContext());
		TextView tv2 = new TextView(getContext());

		 headerWrapper.addView(this.chatBack, dashParams); 
		
		 dashParams.setMargins(10, 0, 0, 0);
		 headerWrapper.addView(tv1, spacerParams);
		headerWrapper.addView(this.center, centerParams);
		headerWrapper.addView(tv2, spacerParams);
		
		 ((Content)this.getParent()).hideComposerPanel();

	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		if (tag != null) {

			// The back button works on chatPage: a room goes back to the lobby, create goes back
			// to the lobby, members goes back to the room, chatuser closes the chatbox, and
			// anything else leaves chat.
			if (tag.equals("chat_back_btn")) {

				LayoutParams composerParams = new LinearLayout.LayoutParams(
						buttonWidth, buttonWidth);
				composerParams.gravity = Gravity.RIGHT
						| Gravity.CENTER_VERTICAL;
				composerParams.setMargins(0, 0, 10, 0);

				if (chatPage.equals("chatroom")) {
					((Content) this.getParent()).cwv.loadUrl("javascript:jqcc.mobilewebapp.mobileleaveChatroom();jqcc.mobilewebapp.loadLobbyReverse();");
					chatPage = "";
					this.headerWrapper.removeView(this.chatAddRoom);
					this.headerWrapper.removeView(this.chatRoomMembers);
					this.headerWrapper.removeView(this.chatRoomSettings);
				} else {
					if (chatPage.equals("create")) {

						((Content) this.getParent()).cwv
								.loadUrl("javascript:jqcc.mobilewebapp.loadLobbyReverse();");
						// All three buttons are removed before one is added back, because addView
						// throws if the view already has a parent; removing a view that is not a
						// child has no effect.
						this.headerWrapper.removeView(this.chatAddRoom);
						this.headerWrapper.removeView(this.chatRoomMembers);
						this.headerWrapper.removeView(this.chatRoomSettings);

						Log.e("WTF WTF WTF", "WTF WTF WTF");

						headerWrapper.addView(this.chatAddRoom,
								composerParams);

						chatPage = "";

					} else if (chatPage.equals("members")) {


						((Content) this.getParent()).cwv
								.loadUrl("javascript:jqcc.mobilewebapp.loadChatroomReverse();jqcc.mobilewebapp.crscrollToBottom();");
						this.headerWrapper.removeView(this.chatAddRoom);
						this.headerWrapper.removeView(this.chatRoomMembers);
						this.headerWrapper.removeView(this.chatRoomSettings);

						headerWrapper.addView(this.chatRoomMembers,
								composerParams);

						// Coming back from the members screen returns to the room, so the next
						// back press leaves the room.
						chatPage = "chatroom";

					} else if (chatPage.equals("chatuser")) {

						((Content) this.getParent()).cwv
								.loadUrl("javascript:jqcc.mobilewebapp.loadChatboxReverse();");

						chatPage = "";

					} else {
						// With no chat sub-screen open, back sets the return path and exits chat.
						activity.cometchatReturnUrl = "/members/home";
						this.activity.exitCometChat();
					}
				}

			}
			
			// Asks for confirmation first: only the positive button clears the chatbox for
			// chatUserId, and the negative button does nothing.
			if (tag.equals("chat_sett_btn")) {
				
				DialogInterface.OnClickListener dlg = new AlertDialog.OnClickListener() {
					@Override
					public void onClick (DialogInterface dialog, int which) {
						
						
						HeCore.ma.loadUrl("javascript:jqcc.chatmobilewebapp.clearChatbox(" + chatUserId + ");");
						
					}
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(activity.getResources().getString(R.string.dialog_shure))
					   .setTitle(R.string.version_title);
				
				builder.setPositiveButton(activity.getResources().getString(R.string.dialog_positive_btn), dlg);
				builder.setNegativeButton(activity.getResources().getString(R.string.dialog_negative_btn),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { }
				});
				
				
				AlertDialog dialog = builder.create();
				dialog.show();
				
			}
			
			if (tag.equals("chat_members_btn")) {

				((Content) this.getParent()).cwv
						.loadUrl("javascript:javascript:$('#showUserButton').click();");

				this.headerWrapper.removeView(this.chatAddRoom);
				this.headerWrapper.removeView(this.chatRoomMembers);
				this.headerWrapper.removeView(this.chatRoomSettings);

				// Marking the members screen lets the back button restore the room and its members
				// button.
				chatPage = "members";

			}
			if (tag.equals("chat_add_btn")) {
				((Content) this.getParent()).cwv
						.loadUrl("javascript:$('.add_icon').click();");
				this.center.setText("Create");
				this.headerWrapper.removeView(this.chatAddRoom);
				this.headerWrapper.removeView(this.chatRoomMembers);
				this.headerWrapper.removeView(this.chatRoomSettings);
				chatPage = "create";
			}

			if (tag.equals("actions_btn")) {

				// For "plus" the page changes to actionsHref with a reload; any other type opens
				// the native head menu.
				if (actionsType.equals("plus")) {
					String str = "javascript:$.mobile.changePage('"
							+ actionsHref + "', {'reloadPage':true});";
					activity.loadUrl(str);
				} else {
					activity.showHeadMenu();
				}

			}

			// mode is true after toComposer, so switchHeader here rebuilds the standard layout.
			if (tag.equals("cancel_btn")) {
				this.switchHeader();
				((Content) this.getParent()).hideComposerPanel();
				((Content) this.getParent()).isJsComposer = false;
				GCMConfig.onAir = true;
				this.activity.uploader.isUploaded = false;
			}

			if (tag.equals("share_btn")) {
				// A photo post needs at least one upload; otherwise an alert is shown in the web
				// view and the composer header stays as it is.
				if (this.cPanel.tmpType.equals("photo") && !this.activity.uploader.isUploaded) {
					this.activity.mainCwv.loadUrl("javascript:alert('You should upload at least one photo.');");					
				} else {
					this.activity.uploader.isUploaded = false;
					((Content) this.getParent()).isJsComposer = false;
					this.switchHeader();
					((Content) this.getParent()).cwv
							.loadUrl("javascript:Wall.events.postFromNativeBtn();");
					GCMConfig.onAir = true;
				}
			}
		}

	}

	private static String jsEscape(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '_' || c == '-') {
				sb.append(c);
			} else {
				// The escape works per UTF-16 unit, so a surrogate pair becomes two escapes.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * The top margin matches the header height: dp95 here, while the panel is open, and dp55 in
	 * fieldUp.
	 */
	public void fieldDown() {
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lParams.setMargins(0, dp95, 0, 0);
		activity.main_wrapper.setLayoutParams(lParams);
	}

	public void fieldUp() {
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lParams.setMargins(0, dp55, 0, 0);
		activity.main_wrapper.setLayoutParams(lParams);
	}

	public void switchComposer(boolean forceHide) {
		// forceHide closes the panel whatever showComposer says; otherwise showComposer decides.
		if (forceHide) {
			hideComposerBtn();
		} else {
			if (this.showComposer) {
				showComposerBtn();
			} else {
				hideComposerBtn();
			}
		}
	}
}
