/*
 * Builds a dashboard menu list from a JSON page description and sends taps on it to the host
 * activity's web view. setActivity must run first: it stores the activity and inflates the search
 * header, which create then attaches as row 0 of the list. create calls parse, which fills the
 * item list, the divider positions and the header count map from the response, then wires an
 * adapter and a click handler over those items. createHeader redraws the header badges, both from
 * create and from updateHeader on the UI thread, and the tablet-only margin methods shift the list
 * to show or hide that header.
 */
package com.evrivo.app;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrivo.core.HeCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Dashboard extends LinearLayout implements View.OnClickListener, View.OnKeyListener{
	/**
	 * Host activity. Every click path, theme lookup and header inflation goes through it, so
	 * setActivity must set it before create or updateSearchWidth run.
	 */
	public MainActivity activity;
	private ListView listview;
	private DashboardAdapter adapter;

	private String TAG = "Dashboard";
	/**
	 * Menu entries from the last parse, in the same order as the adapter rows. parse replaces the
	 * list rather than appending to it.
	 */
	private ArrayList<DashboardItem> items = new ArrayList<DashboardItem>();
	/**
	 * Header counts by key. "updates", "requests", "messages" and "store" act as show or hide
	 * switches in createHeader, and the matching "_value" keys hold the badge numbers. A non-empty
	 * map is kept across parses and updated in place.
	 */
	private HashMap<String, Long> dashboardHeader;
	private String userIcon = "";
	Long updates = 0L;
	Long messages = 0L;
	/**
	 * Viewer id from the last response. A positive id selects the larger negative top margin in
	 * downList and hideHeader.
	 */
	private Long viewerId = 0L;
	/**
	 * Row positions, counted after filtering, of items whose role is list-divider.
	 */
	private ArrayList<Integer> dividers;
	private LinearLayout header;
	/**
	 * Set only by the first response that contains a viewer: true when that viewer's id is
	 * positive. The first field below guards this one-time choice.
	 */
	private boolean flagFirstCreate = false;
	private boolean first = true;
	/**
	 * Lets the language spinner ignore the selection event caused by createHeader setting its
	 * adapter and position.
	 */
	private boolean firstSelect = true;
	public String theme;
	public Hashtable<String, Integer> headerBackgrounds;
	public Hashtable<String, Integer> themeBackgrounds;
	public Hashtable<String, Integer> themeSelectors;
	public Hashtable<String, Integer> delimiters;
	String data;
	boolean showHeader = false;
	boolean justLogin = false;
	
	public Dashboard(Context context) {
		super(context);
	}

	public Dashboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public void setActivity(MainActivity act){
		this.activity = act;
		this.initHeader();
	}
	
	/**
	 * Gives the search row and the header wrapper the width HeCore computes from the display's
	 * pixel width; both get the same LayoutParams object. It then asks the content header to
	 * refresh, which reads the activity even when no header is inflated.
	 */
	public void updateSearchWidth(){
		if(header != null){
			LinearLayout searchWrapper = (LinearLayout)header.findViewById(R.id.dashboard_header_search_wrapper); 
			LinearLayout headerWrapper = (LinearLayout)header.findViewById(R.id.dashboard_header_wrapper);
			if(searchWrapper != null){
				HeCore hecore = HeCore.getInstance();
				Display display = activity.getWindowManager().getDefaultDisplay(); 
			    DisplayMetrics metrics = new DisplayMetrics();
			    display.getMetrics(metrics);
			    int w = hecore.calculateWidth(metrics.widthPixels, this.getContext());
			    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
			    searchWrapper.setLayoutParams(lParams);
			    headerWrapper.setLayoutParams(lParams);
			}
		}
		if(activity.content.header != null){
			activity.content.header.updateHeader();
		}
	}
	
	/**
	 * parse must come before the adapter is built, because the adapter is built from the items
	 * that parse just produced.
	 */
	public void create(String data, String theme){
		this.data = data;
		this.theme = theme;
		parse(data);
		
		listview = (ListView) findViewById(R.id.listview);
		listview.setDivider(activity.getResources().getDrawable(this.getThemeDelimiter(theme)));
		listview.setDividerHeight(1);
		
		// The adapter gets an array copy of items taken now, so a later parse leaves it unchanged
		// until create runs again.
		DashboardItem tmpItems[] = items.toArray(new DashboardItem[items.size()]);
		
		adapter = new DashboardAdapter(getContext(), tmpItems, null);
		
		adapter.updates = updates;
		adapter.messages = messages;
		adapter.setTheme(this.theme);
		adapter.setActivity(activity);
		adapter.setProfileIcon(userIcon);
		
		listview.setBackgroundColor(getContext().getResources().getColor(this.getThemeBackground(this.theme)));
		listview.setSelector(getContext().getResources().getDrawable(this.getThemeSelector(this.theme)));
		// On a repeat create the header is already in the list, so it is removed before being
		// added again and appears only once. Below API level 12 the adapter is also cleared, so
		// the header is added to a list with no adapter set.
		if(listview.findViewById(R.id.dashboard_header) != null){
			listview.removeHeaderView(header);
			if(android.os.Build.VERSION.SDK_INT < 12){
				listview.setAdapter(null);
			}
		}
		listview.addHeaderView(header);
		// createHeader finds the header through the list, so it must follow addHeaderView.
		this.createHeader();
		
		listview.setAdapter(adapter);
		this.downList();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position , long id){
				// The list has the search header as row 0, so click positions are shifted by one
				// to index into items; items and the adapter rows come from the same parse, so
				// indices line up. A tap on the header row itself opens nothing.
				position--;
				if(position < 0){
					return;
				}
				if(items.get(position).data_type != null && items.get(position).data_type.equals("list-divider")){
				
				}else{
					DashboardItem item = items.get(position);
					boolean isChat = false;
					if(item.font_icon != null && item.font_icon.equals("comments")){
						isChat = true;
					}
					
					// An item whose font icon is "comments" counts as chat. With chat mode on, a
					// non-chat tap slides the content in, stores the href as the return URL and
					// leaves chat mode. With chat mode off, the link is opened. With chat mode on,
					// a chat item does nothing, because the else-if only holds when chat mode is
					// off.
					if(HeCore.cometchatOnAir && !isChat){
						activity.content.slideIn();
						activity.cometchatReturnUrl = item.href;
						activity.exitCometChat();
					}else if(!HeCore.cometchatOnAir || (HeCore.cometchatOnAir && !isChat)){
						if(item.href.contains("http://")){
							activity.externalUrl = item.href;
							activity.openExternalUrl();
						}else{
							String url = "javascript:$.mobile.changePage('" + escapeJsString(item.href) + "', {'reloadPage':true});";
							
							if(isChat){
								HeCore.openCometchat(item.href);	
							}else{
								HeCore.lastUrl = item.href;
								activity.loadUrl(url);
								activity.content.slideIn();
							}	
						}
					}
				}
			}
		});
		
		// Both flags are set only after the list is fully wired, marking the dashboard as live to
		// other code.
		GCMConfig.onAir = true;
		HeCore.dashboardEnabled = true;
	}
	
	/**
	 * Works in two stages. Inside the try it reads the viewer, the badges and the menu switches,
	 * and finds the "dashboard" block. After the try it turns that block into items whatever
	 * happened. A ParseException leaves the block empty, so items and dividers end up empty. Cast
	 * or null errors from a missing page or info are not caught here and reach the caller.
	 */
	public void parse(String data){
		JSONParser parser = new JSONParser();
		JSONArray dashboardBlock = new JSONArray();
		try{
			JSONObject jsonData = (JSONObject) parser.parse(data);
			
			JSONObject object = (JSONObject) jsonData.get("chatSettings");
			
			JSONObject page = (JSONObject) jsonData.get("page");
			JSONObject pageInfo = (JSONObject) page.get("info");
			JSONObject pageLayout = (JSONObject) page.get("layout");
			
			// The map is replaced only when absent or empty, so counts given through updateHeader
			// survive unless this response overwrites those keys.
			if(this.dashboardHeader == null ||  this.dashboardHeader.size() <= 0){
				this.dashboardHeader = new HashMap<String, Long>();
			}
			
			//viewer block
			JSONObject viewer = (JSONObject) pageInfo.get("viewer");
			if(viewer != null){
				// The icon URL is the site base address followed by the viewer's photo icon path.
				this.userIcon = "http://demo.portal.example" + (String)((JSONObject)viewer.get("photo")).get("icon");
				this.viewerId = (Long)viewer.get("id");
				if(viewerId > 0){
					if(first){
						this.flagFirstCreate = true;
						first = false;
					}
				}else{
					if(first){
						this.flagFirstCreate = false;
						first = false;
					}
				}
			}
			
			//dashboard header block
			JSONObject pageInfoHeader = (JSONObject) pageInfo.get("dashboardHeaderBadges");
			if(pageInfoHeader != null){
				// Badge numbers are cast to Long, so each must be a JSON integer. A missing key
				// stores null, which createHeader cannot unbox.
				this.updates = (Long)pageInfoHeader.get("updates");
				this.messages = (Long)pageInfoHeader.get("messages");
				this.dashboardHeader.put("updates_value", (Long)pageInfoHeader.get("updates"));
				this.dashboardHeader.put("requests_value", (Long)pageInfoHeader.get("requests"));
				this.dashboardHeader.put("messages_value", (Long)pageInfoHeader.get("messages"));
				this.dashboardHeader.put("store_value", (Long)pageInfoHeader.get("store"));
			}else{
				//not found updates 
				this.dashboardHeader.put("updates_value", 0L);
				this.dashboardHeader.put("requests_value", 0L);
				this.dashboardHeader.put("messages_value", 0L);
				this.dashboardHeader.put("store_value", 0L);
			}
			
			//dashboard header menu
			JSONObject pageInfoMenus = new JSONObject();
			try{
				pageInfoMenus = (JSONObject) pageInfo.get("dashboardHeaderMenus");
			}catch(Exception e){
				Log.e(TAG, "FLAG dashboardHeaderMenus err " + e.getMessage());
			}
			// Menu switches arrive as strings. Null or the text "null" becomes "0", and other text
			// goes through Long.valueOf, so "3" enables the icon and non-numeric text throws
			// NumberFormatException.
			if(pageInfoMenus != null){
				String tmpUpd = (String) pageInfoMenus.get("updates");
				String tmpReq = (String) pageInfoMenus.get("requests");
				String tmpMsg = (String) pageInfoMenus.get("messages");
				String tmpStr = (String) pageInfoMenus.get("store");
				
				// The counts come from the badges read above, which are 0 when the response has
				// no dashboardHeaderBadges.
				this.updates = this.dashboardHeader.get("updates_value");
				this.messages = this.dashboardHeader.get("messages_value");
				
				if(tmpUpd == null || tmpUpd.equals("null")){
					tmpUpd = "0";
				}
				if(tmpReq == null || tmpReq.equals("null")){
					tmpReq = "0";
				}
				if(tmpMsg == null || tmpMsg.equals("null")){
					tmpMsg = "0";
				}
				if(tmpStr == null || tmpStr.equals("null")){
					tmpStr = "0";
				}
				this.dashboardHeader.put("updates", Long.valueOf(tmpUpd));
				this.dashboardHeader.put("requests", Long.valueOf(tmpReq));
				this.dashboardHeader.put("messages", Long.valueOf(tmpMsg));
				this.dashboardHeader.put("store", Long.valueOf(tmpStr));
			}else{
				//not found updates 
				this.updates = 0L;
				this.messages = 0L;
				this.dashboardHeader.put("updates", 0L);
				this.dashboardHeader.put("requests", 0L);
				this.dashboardHeader.put("messages", 0L);
				this.dashboardHeader.put("store", 0L);
			}
			
			
			//dashboard content
			
			
			JSONArray arr = new JSONArray();
			
			arr =  (JSONArray) pageLayout.get("header");
			arr =  (JSONArray) pageLayout.get("content");
			// Takes the params of the first content entry named "dashboard". Entries that fail a
			// cast are logged and skipped.
			for(int i = 0; i < arr.size(); i++){
				try{
					JSONObject item = (JSONObject) arr.get(i);
					
					if(((String)item.get("name")).equals("dashboard")){
						dashboardBlock = (JSONArray) item.get("params");
						break;
					}
				}catch(Exception e){
					Log.i(TAG, "HE_FLAG 1 " + e.getMessage());
				}
			}
		}catch(ParseException e){
			Log.i(TAG, "HE_FLAG " + e.getMessage());	
			// Nothing parsed yet: the header is built without counts.
			if(this.dashboardHeader == null){
				this.dashboardHeader = new HashMap<String, Long>();
				this.dashboardHeader.put("updates", 0L);
				this.dashboardHeader.put("messages", 0L);
			}
		}
		
		// Both lists are rebuilt on every call, so items removed on the server disappear.
		this.items = new ArrayList<DashboardItem>();
		this.dividers = new ArrayList<Integer>();
		if(dashboardBlock.size() > 0){
			String name, href, font_icon, data_attr;
			
			int cnt = 0;
			for(int i = 0; i < dashboardBlock.size(); i++){
				JSONObject item = (JSONObject)dashboardBlock.get(i);
				name = (String)item.get("label");
				
				JSONObject attrs = (JSONObject) item.get("attrs");
				
				JSONObject dataAttrs = (JSONObject) item.get("data_attrs");
				
				href = (String)attrs.get("href");
				String _class = (String)attrs.get("class");
				// The icon is the last space-separated token of the class, then its last
				// underscore part. For example, "menu item_invite" gives "item_invite", then
				// "invite", and that entry is dropped below.
				String icon_class = this.getLast(_class, " ");
				String icon = this.getLast(icon_class, "_");
				
				Log.e("WTF", "WTF icon - " + icon + ", href - " + href);
				
				// Entries whose icon is invite, store, credit, offers or contains, or whose icon
				// includes donat, are skipped. cnt counts only kept entries, so item ids and
				// divider positions match list rows.
				if(!icon.equals("invite") && 
						!icon.equals("store") && 
						!icon.equals("credit") &&
						!icon.equals("offers") &&
						!icon.equals("store") &&
						!icon.contains("donat") &&
						!icon.equals("contains")){
					
					data_attr = "";
					font_icon = "default";
					// role and data-icon come from data_attrs. A missing data-icon falls back to
					// "default", while a missing role leaves data_attr null.
					if(dataAttrs != null  && !dataAttrs.isEmpty()){
						data_attr = (String)dataAttrs.get("role");
						font_icon = (String)dataAttrs.get("data-icon");
						if(font_icon == null){
							font_icon = "default";
						}
					}
					this.items.add(new DashboardItem(cnt, null, name, href, data_attr, font_icon));
					if(data_attr != null && data_attr.equals("list-divider")){
						this.dividers.add(cnt);
					}
					cnt++;
				}
			}
		}
	}
	
	private static String escapeJsString(String value){
		if(value == null){
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			switch(c){
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '%': sb.append("\\x25"); break;
				case '<': sb.append("\\x3c"); break;
				case '>': sb.append("\\x3e"); break;
				default:
					if(c < 0x20 || c == '\u2028' || c == '\u2029'){
						sb.append(String.format("\\u%04x", (int) c));
					}else{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}
	
	/**
	 * The delimiter is a regex, but " " and "_" are literal in a regex. split drops trailing empty
	 * parts, so "a_" gives "a", while "__" splits to no parts and the result is "".
	 */
	private String getLast(String arg, String delimiter){
		String[] tmp = arg.split(delimiter);
		String result = "";
		if(tmp.length > 0){
			result = tmp[tmp.length - 1];
		}
		return result;
	}
	
	/**
	 * The four theme lookups return resource ids from the activity's theme table for the given
	 * theme key.
	 */
	private int getThemeSelector(String key){
		return this.activity.themes.getThemeSelector(key);
	}
	
	private int getThemeBackground(String key){
		Log.i(TAG, "FLAG getThemeBackground " + key);
		return this.activity.themes.getThemeBackground(key);
	}
	
	private int getThemeHeader(String key){
		Log.i(TAG, "FLAG getThemeHeader " + key);
		return this.activity.themes.getThemeHeader(key);
	}
	
	private int getThemeDelimiter(String key){
		Log.i(TAG, "FLAG getThemeDelimiter " + key);
		return this.activity.themes.getThemeDelimiter(key);
	}
	
	/**
	 * Header icon taps: tag "1" opens notifications and tag "3" opens the inbox. Any other
	 * non-null tag keeps the full site base address as the href. Views with no tag are ignored.
	 */
	public void onClick(View v){
		String tag = (String)v.getTag();
		if(tag != null){
			Log.i(TAG, "FLAG TAG " + tag);
			String href = "http://demo.portal.example";
			if(tag.equals("1")){
				href = "/activity/notifications"; 
			}
			if(tag.equals("3")){
				href = "/messages/inbox";
			}
			String url = "javascript:$.mobile.changePage('" + href + "', {'reloadPage':true});";
			activity.loadUrl(url);
			activity.content.slideIn();
		}
	}
	
	/**
	 * Redraws the header badges from the given counts on the UI thread, once the dashboard exists.
	 */
	public void updateHeader(final HashMap<String, Long> header){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				// The map is stored even before the list exists, so the next create draws it. It
				// replaces the whole map, so it must carry every key createHeader reads.
				dashboardHeader = header;
				if(listview != null){
					createHeader();
				}
			}
		});
	}
	
	/**
	 * Inflated with no parent; the search field's Enter key is handled by onKey.
	 */
	private void initHeader(){
		header = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.dashboard_header, null); 
		((EditText)header.findViewById(R.id.dashboard_header_search)).setOnKeyListener(this);
	}
	
	/**
	 * Expects "updates", "messages" and both "_value" keys in the map, since each is unboxed.
	 * Child 1 of each icon wrapper is treated as the count badge.
	 */
	private void createHeader(){
		LinearLayout head = (LinearLayout)this.listview.findViewById(R.id.dashboard_header);
		Log.i(TAG, "FLAG create header");
		//changeFonts
		Typeface font = Typeface.createFromAsset(activity.getAssets(), getContext().getString(R.string.font_name));
		
		//background;
		head.findViewById(R.id.dashboard_header_wrapper).setBackgroundColor(activity.getResources().getColor(this.getThemeHeader(this.theme)));
		
		//updates
		if(this.dashboardHeader.get("updates") > 0){
			head.findViewById(R.id.itemUpdatesWrapper).setVisibility(RelativeLayout.VISIBLE);
			if(this.dashboardHeader.get("updates_value") > 0){
				if (head.findViewById(R.id.itemUpdatesWrapper).findViewById(R.id.itemUpdatesCount) != null){
					((TextView)head.findViewById(R.id.itemUpdatesWrapper).findViewById(R.id.itemUpdatesCount)).setText(String.valueOf(this.dashboardHeader.get("updates_value")));	
					((RelativeLayout)head.findViewById(R.id.itemUpdatesWrapper)).getChildAt(1).setVisibility(View.VISIBLE);
				}
			}else{
				try{
					// The header is reused, so the count is hidden, not removed, for a later count.
					((RelativeLayout)head.findViewById(R.id.itemUpdatesWrapper)).getChildAt(1).setVisibility(View.GONE);
				}catch(Exception e){
					
				}
			}
			((TextView)head.findViewById(R.id.itemUpdatesWrapper).findViewById(R.id.itemUpdates)).setTypeface(font);
			head.findViewById(R.id.itemUpdatesWrapper).setOnClickListener(this);
		}else{
			head.findViewById(R.id.itemUpdatesWrapper).setVisibility(RelativeLayout.GONE);
		}
		
		//messages
		if(this.dashboardHeader.get("messages") > 0){
			head.findViewById(R.id.itemMessagesWrapper).setVisibility(RelativeLayout.VISIBLE);
			if(this.dashboardHeader.get("messages_value") > 0){
				if (head.findViewById(R.id.itemMessagesWrapper).findViewById(R.id.itemMessagesCount) != null){
					try{
						((TextView)head.findViewById(R.id.itemMessagesWrapper).findViewById(R.id.itemMessagesCount)).setText(String.valueOf(this.dashboardHeader.get("messages_value")));
						((RelativeLayout)head.findViewById(R.id.itemMessagesWrapper)).getChildAt(1).setVisibility(View.VISIBLE);
					}catch(Exception e){
						
					}
				}else{
					try{
						((RelativeLayout)head.findViewById(R.id.itemMessagesWrapper)).getChildAt(1).setVisibility(View.GONE);
					}catch(Exception e){
						
					}
				}
			}else{
				try{
					((RelativeLayout)head.findViewById(R.id.itemMessagesWrapper)).getChildAt(1).setVisibility(View.GONE);
				}catch(Exception e){
					
				}
			}
			((TextView)head.findViewById(R.id.itemMessagesWrapper).findViewById(R.id.itemMessages)).setTypeface(font);
			head.findViewById(R.id.itemMessagesWrapper).setOnClickListener(this);
		}else{
			head.findViewById(R.id.itemMessagesWrapper).setVisibility(RelativeLayout.GONE);
		}
		
		HeCore core = HeCore.getInstance();
		if(core.hasLanguages()){
			ArrayList<String> data = new ArrayList<String>();
			for(int i = 0; i < HeCore.getLangsCount(); i++){
				data.add(HeCore.getLangValue(i));
			}
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.langs_caption, R.id.langs_item_title, data);
			adapter.setDropDownViewResource(R.layout.langs_listitem);
			
			// Reset before setAdapter and setSelection so the event they trigger is skipped. A
			// later user choice of a different language sets the selected key and calls the page's
			// changeLanguage with the locale endpoint; picking the current language does nothing.
			firstSelect = true;
			((Spinner)head.findViewById(R.id.header_langs)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
					String key = HeCore.getLangKey(pos);
					
					if(firstSelect){
						firstSelect = false;
					}else if(!key.equals(HeCore.selectedLanguage)){
						HeCore.selectedLanguage = key;
						String url = "javascript:core.changeLanguage('http://demo.portal.example/utility/locale', '" + escapeJsString(key) + "')";
			        	activity.loadUrl(url);
						activity.content.slideIn();
	                 }
	             }
	
				public void onNothingSelected(AdapterView<?> adapter){}
	         });
			
			((Spinner)head.findViewById(R.id.header_langs)).setAdapter(adapter);
			((Spinner)head.findViewById(R.id.header_langs)).setSelection(HeCore.selectedLanguagePos);
			head.findViewById(R.id.header_langs).setVisibility(View.VISIBLE);
		}else{
			head.findViewById(R.id.header_langs).setVisibility(View.GONE);
		}	
	}
	
	/**
	 * On tablets only, pulls the list up with a negative top margin: -55, or -150 with a logged-in
	 * viewer. Below API 12 the margin is -5 regardless. On phones the method only logs.
	 */
	private void downList(){
		if(!GCMConfig.isTablet){
			Log.i(TAG, "FLAG not tablet downList");
		}else{
			int topM = -55;
			if(this.viewerId > 0){
				topM = -150;
			}
			if(android.os.Build.VERSION.SDK_INT < 12){
				topM = -5;
			}
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lParams.setMargins(0, topM, 0, 0);
			listview.setLayoutParams(lParams);
		}
	}
	
	/**
	 * On tablets, resets the top margin to 0 (105 below API 12) and fills the parent's height, so
	 * the header is visible.
	 */
	public void showHeader(){
		if(!GCMConfig.isTablet){
			Log.i(TAG, "FLAG not tablet showHeader");
		}else{
			int topM = 0;
			if(android.os.Build.VERSION.SDK_INT < 12){
				topM = 105;
			}
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lParams.setMargins(0, topM, 0, 0);
			listview.setLayoutParams(lParams);
		}
	}
	
	/**
	 * Uses the same offsets as downList, without the API 12 override, and with match-parent
	 * height. It checks the list for null, so it can run before create.
	 */
	public void hideHeader(){
		if(!GCMConfig.isTablet){
			Log.i(TAG, "FLAG not tablet hideHeader");
		}else{
			int topM = -55;
			if(this.viewerId > 0){
				topM = -150;
			}
			
			if(android.os.Build.VERSION.SDK_INT >= 12){
				
			}
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lParams.setMargins(0, topM, 0, 0);
			if(this.listview != null){
				this.listview.setLayoutParams(lParams);
			}
		}
	}
	
	/**
	 * Moves the list's scroll offset down by one pixel.
	 */
	public void scrollUp(){
		int sX = this.listview.getScrollX();
		int sY = this.listview.getScrollY();
		
		if(this.listview != null){
			this.listview.scrollTo(sX, sY + 1);
		}
	}
	
	/**
	 * Steps the offset one pixel toward zero; an offset of 0 becomes 1 rather than -1.
	 */
	public void scrollDown(){
		int sX = this.listview.getScrollX();
		int sY = this.listview.getScrollY();
		
		if(sY > 0){
			sY--;
		}else{
			sY++;
		}
		
		if(this.listview != null){
			this.listview.scrollTo(sX, sY);
		}
	}
	
	
	/**
	 * Enter with non-blank text runs a site search and clears the field. The listener sees both
	 * key down and key up; after the first clears the field, the second finds empty text and does
	 * nothing. Returning false leaves the event to default handling.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_ENTER){
			String searchString = ((EditText)header.findViewById(R.id.dashboard_header_search)).getText().toString();
			if(searchString.trim().length() > 0){
				activity.searchOnSite(searchString);
				((EditText)header.findViewById(R.id.dashboard_header_search)).setText(""); 
			}
		}
		return false;
	}
}
