/*
 * Supplies the rows of a dashboard list, drawing each item either as a section divider or as an
 * entry with an icon glyph, a title and an optional count badge. The constructor fills two lookup
 * tables: theme names to layout resources, and icon names to glyph strings read from paired
 * resource arrays. Callers then set the theme and the two counts. getView reads them each time a
 * row is drawn, picks the layout from the item's type and the theme, and shows a count only on
 * rows whose link contains "messages" or "notifications".
 */
package com.evrivo.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

class DashboardAdapter extends ArrayAdapter<DashboardItem>{

    /**
     * Unread counts shown on badges. They are read only while a row is drawn, so a new value
     * appears only after the list redraws.
     */
    public Long updates = 0L;
    public Long messages = 0L;

    private final String TAG = "DashboardAdapter";
    DashboardItem items[];
    ArrayList<Integer> dividers;
    Typeface itemFont;
    String theme;
    Activity activity;
    Hashtable<String, Integer> font_icons = new Hashtable<String, Integer>();
    /**
     * Icon name to glyph text, filled from the font_keys and font_values arrays.
     */
    Hashtable<String, String> font_icon_values = new Hashtable<String, String>();
    /**
     * Keys are a theme name plus "_item" or "_divider"; values are layout resource ids.
     */
    Hashtable<String , Integer> themeLayouts = new Hashtable<String , Integer>();
    private String userIcon="";

    public DashboardAdapter(Context context, DashboardItem[] _items, Typeface _font){
        super(context, R.id.dashboard_item_title, _items);
        this.items    = _items;
        this.itemFont = _font;
        // The icon tables must be filled before any row is drawn, because getView reads
        // font_icon_values for every non-divider item.
        this.initFontIconsArray();
        this.initThemesArray();
    }

    public void setActivity(Activity a){
        this.activity = a;
    }

    public void setDividers( ArrayList<Integer> arr){
        // Keeps a shallow copy, so later adds or removes on the caller's list do not change this
        // adapter's list.
        this.dividers = (ArrayList<Integer>)arr.clone();
    }

    public void setTheme (String _theme){
        this.theme = _theme;
    }

    public void setProfileIcon (String url){
        this.userIcon = url;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The glyph typeface is loaded on every call from the asset path named by the font_name
        // string. Only the icon view uses it; the title uses the constructor's font when that is
        // not null.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_name));
        DashboardItem itm = items[position];
	    View rowView;

        // A data_type of "list-divider" selects the divider layout; any other value, including
        // null, gives a normal item.
        if (itm.data_type != null && itm.data_type.equals("list-divider")) {
            // this is a divider
            rowView = View.inflate(getContext(), getThemeDivider(this.theme), null);
            MenuItemHolder viewHolder = new MenuItemHolder();
            viewHolder.title = (TextView)rowView.findViewById(R.id.dashboard_item_title);
            if(this.itemFont != null){
                viewHolder.title.setTypeface(this.itemFont);
            }
            rowView.setTag(viewHolder);
        }else{
            MenuItemHolder viewHolder = new MenuItemHolder();
            rowView = View.inflate(getContext(),getThemeItem(this.theme), null);

            viewHolder.font_icon = (TextView)rowView.findViewById(R.id.dashboard_item_font_icon);

            // The icon view is looked up by id, and findViewById gives null when the inflated
            // layout has none, so it is then skipped.
            if(viewHolder.font_icon != null){
                viewHolder.font_icon.setTypeface(font);
            }

            viewHolder.title = ((TextView)rowView.findViewById(R.id.dashboard_item_title));
            if(this.itemFont != null){
                viewHolder.title.setTypeface(this.itemFont);
            }

            rowView.setTag(viewHolder);
        }
        // A new row and holder are made on every call, so reading the tag back just lets both
        // branches share the filling code below.
        MenuItemHolder viewHolder     = (MenuItemHolder) rowView.getTag();
        viewHolder.title.setTag(position);

        String s = itm.label;
        String font_icon     = "";

        // Hashtable rejects a null key with a NullPointerException, so an item without font_icon
        // is caught here and keeps the empty glyph.
        try{
            font_icon = font_icon_values.get(itm.font_icon);
        }catch(Exception e){}
        if(viewHolder.font_icon  != null ){
            viewHolder.font_icon.setText(font_icon);
        }
        // Divider labels are upper-cased, e.g. "Account" becomes "ACCOUNT"; item labels stay as
        // given.
        if (itm.data_type != null && itm.data_type.equals("list-divider")) {
            s = s.toUpperCase();
        }
        viewHolder.title.setText(s);

       // The badge shows only for a positive count and an href containing the word. For example,
       // messages = 3 with href "app/messages" shows "3"; with messages = 0 the badge keeps the
       // visibility the layout gives it.
       if(itm.href.contains("messages") && messages > 0){
          rowView.findViewById(R.id.dashboardItemNotification).setVisibility(View.VISIBLE);
          ((TextView)rowView.findViewById(R.id.dashboardItemNotification)).setText(messages+"");
       }

      //  set activity updates count
        if(itm.href.contains("notifications") && updates> 0  ){
            // Here the badge view is checked for null before use, so a layout without it shows no
            // updates count.
            if(rowView.findViewById(R.id.dashboardItemNotification) != null ) {
                rowView.findViewById(R.id.dashboardItemNotification).setVisibility(View.VISIBLE);
               ( (TextView)rowView.findViewById(R.id.dashboardItemNotification)).setText(updates+"");
            }
        }

        return rowView;
    }

    /**
     * Per-row view references stored as the row's tag. font_icon is null when the inflated layout
     * has no icon view.
     */
    class MenuItemHolder {
	      public ImageView icon;
	      public TextView font_icon, title;
	    }

    /**
     * Appends "_item" to the theme and falls back to "default_item" when that key is absent. For
     * example, "skyblue" gives the skyblue list item, while "blue" or a null theme (which becomes
     * "null_item") gives the default.
     */
    private int getThemeItem(String theme){
        theme += "_item";
        if(!this.themeLayouts.containsKey(theme))theme = "default_item";
        return this.themeLayouts.get(theme);
    }

    /**
     * Same lookup for dividers: "orange" gives "orange_divider", and any unknown name gives
     * "default_divider".
     */
    private int getThemeDivider(String theme){
        theme += "_divider";
        if(!this.themeLayouts.containsKey(theme))theme = "default_divider";
        return this.themeLayouts.get(theme);
    }

    /**
     * Each theme registers both an _item and a _divider key. A theme given only one of them falls
     * back to the default layout for the other.
     */
    private void initThemesArray(){
        this.themeLayouts.put("default_divider",    R.layout.default_dashboard_divider);
        this.themeLayouts.put("default_item",       R.layout.default_dashboard_listitem);
        this.themeLayouts.put("skyblue_divider",    R.layout.skyblue_dashboard_divider);
        this.themeLayouts.put("skyblue_item",       R.layout.skyblue_dashboard_listitem);
        this.themeLayouts.put("gray_divider",    R.layout.gray_dashboard_divider);
        this.themeLayouts.put("gray_item",       R.layout.gray_dashboard_listitem);
        this.themeLayouts.put("pinkbox_divider",    R.layout.pinkbox_dashboard_divider);
        this.themeLayouts.put("pinkbox_item",       R.layout.pinkbox_dashboard_listitem);
        this.themeLayouts.put("orange_divider",     R.layout.orange_dashboard_divider);
        this.themeLayouts.put("orange_item",        R.layout.orange_dashboard_listitem);
        this.themeLayouts.put("green_divider",     R.layout.green_dashboard_divider);
        this.themeLayouts.put("green_item",        R.layout.green_dashboard_listitem);
        this.themeLayouts.put("purplebox_divider",    R.layout.purplebox_dashboard_divider);
        this.themeLayouts.put("purplebox_item",       R.layout.purplebox_dashboard_listitem);
        this.themeLayouts.put("yellow_divider",    R.layout.yellow_dashboard_divider);
        this.themeLayouts.put("yellow_item",       R.layout.yellow_dashboard_listitem);
    }

    /**
     * Maps icon names to string resources; getView reads only font_icon_values, not this table.
     */
    private void initFontIconsArray(){
	      /*Creating the font icon index */
	    this.font_icons.put("search",         R.string.icon_search);
        this.font_icons.put("rss",          R.string.icon_rss);
        this.font_icons.put("comment",      R.string.icon_comment);
        this.font_icons.put("home", R.string.icon_home);
        this.font_icons.put("profile", R.string.icon_profile);
        this.font_icons.put("messages",     R.string.icon_messages);
        this.font_icons.put("updates",      R.string.icon_updates);
        this.font_icons.put("members",      R.string.icon_members);
        this.font_icons.put("album", R.string.icon_album);
        this.font_icons.put("article", R.string.icon_article);
        this.font_icons.put("badge",        R.string.icon_badge);
        this.font_icons.put("forum",        R.string.icon_forum);
        this.font_icons.put("credit",       R.string.icon_credit);
        this.font_icons.put("offers",        R.string.icon_offers);
        this.font_icons.put("hegift",        R.string.icon_hegift);
        this.font_icons.put("hequestion",        R.string.icon_hequestion);
        this.font_icons.put("blog",         R.string.icon_blog);
        this.font_icons.put("event",        R.string.icon_event);
        this.font_icons.put("chat",         R.string.icon_chat);
        this.font_icons.put("group",        R.string.icon_group);
        this.font_icons.put("invite",       R.string.icon_invite);
        this.font_icons.put("classified",   R.string.icon_classified);
        this.font_icons.put("music",        R.string.icon_music);
        this.font_icons.put("page", R.string.icon_page);
        this.font_icons.put("poll",         R.string.icon_poll);
        this.font_icons.put("video",        R.string.icon_video);
        this.font_icons.put("store",        R.string.icon_store);
        this.font_icons.put("question",     R.string.icon_store);
        this.font_icons.put("terms",        R.string.icon_terms);
        this.font_icons.put("contact",      R.string.icon_contact);
        this.font_icons.put("settings",     R.string.icon_member_settings);
        this.font_icons.put("privacy",      R.string.icon_privacy);
        this.font_icons.put("auth",         R.string.icon_sign_out);
        this.font_icons.put("signup",       R.string.icon_signup);
        this.initFontIconValuesArray();
    }

    /**
     * Pairs the two arrays by index, e.g. keys[2] maps to values[2]. values needs at least as many
     * entries as keys, and a repeated key keeps its last value.
     */
    public void initFontIconValuesArray(){
        String[] keys = getContext().getResources().getStringArray(R.array.font_keys);
        String[] values = getContext().getResources().getStringArray(R.array.font_values);
        for(int i=0; i<keys.length; i++){
            this.font_icon_values.put(keys[i], values[i]);
        }
    }

}
