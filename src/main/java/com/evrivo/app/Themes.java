/*
 * Maps theme names to Android resource ids for list selectors, dashboard backgrounds, header
 * colours and item borders. The constructor fills four Hashtables once through initThemeArrays.
 * Each getter builds a key from the name, replaces an unknown key with the default entry and
 * returns the unboxed id. The selectors and delimiters tables use bare names as keys, while the
 * backgrounds and headers tables add a _dashboard or _header suffix.
 */
package com.evrivo.app;

import java.util.Hashtable;

public class Themes {

		private Hashtable<String, Integer> themeSelectors;
		private Hashtable<String, Integer> themeBackgrounds;
		private Hashtable<String, Integer> headerBackgrounds;
		private Hashtable<String, Integer> delimiters;
		String TAG = "Themes";

		public Themes() {
			initThemeArrays();
		}

		/**
		 * A later call replaces all four tables with freshly built ones.
		 */
		public void initThemeArrays() {

			themeSelectors = new Hashtable<String, Integer>();

			themeSelectors.put("default", R.drawable.default_listselector);
			themeSelectors.put("skyblue", R.drawable.skyblue_listselector);
			themeSelectors.put("gray", R.drawable.gray_listselector);
			themeSelectors.put("pinkbox", R.drawable.pinkbox_listselector);
			themeSelectors.put("orange", R.drawable.orange_listselector);
			themeSelectors.put("green", R.drawable.green_listselector);
			themeSelectors.put("purplebox", R.drawable.purplebox_listselector);
			themeSelectors.put("yellow", R.drawable.yellow_listselector);
			// "old" exists only in the selector table; getThemeSelector forces it on API 13 and
			// below.
			themeSelectors.put("old", R.drawable.old_listselector);

			themeBackgrounds = new Hashtable<String, Integer>();
			themeBackgrounds.put("default_dashboard",
					R.color.defaultDashboardBackground);
			themeBackgrounds.put("gray_dashboard",
					R.color.skyblueDashboardBackground);
			themeBackgrounds.put("skyblue_dashboard",
					R.color.skyblueDashboardBackground);
			themeBackgrounds.put("pinkbox_dashboard",
					R.color.pinkboxDashboardBackground);
			themeBackgrounds.put("orange_dashboard",
					R.color.orangeDashboardBackground);
			themeBackgrounds.put("green_dashboard",
					R.color.greenDashboardBackground);
			themeBackgrounds.put("purplebox_dashboard",
					R.color.purpleboxDashboardBackground);
			themeBackgrounds.put("yellow_dashboard",
					R.color.yellowDashboardBackground);
			
			headerBackgrounds = new Hashtable<String, Integer>();
			headerBackgrounds.put("default_header",
					R.color.defaultDashboardItemHover);
			headerBackgrounds.put("gray_header",
					R.color.grayDashboardItemHover);
			headerBackgrounds.put("skyblue_header",
					R.color.skyblueDashboardItemHover);
			headerBackgrounds.put("pinkbox_header",
					R.color.pinkboxDashboardItemHover);
			headerBackgrounds.put("orange_header",
					R.color.orangeDashboardItemHover);
			headerBackgrounds.put("green_header",
					R.color.greenDashboardItemHover);
			headerBackgrounds.put("purplebox_header",
					R.color.purpleboxDashboardItemHover);
			headerBackgrounds.put("yellow_header",
					R.color.yellowDashboardItemHover);

			delimiters = new Hashtable<String, Integer>();
			delimiters.put("default", R.color.defaultDashboardItemBorder);			
			delimiters.put("gray", R.color.grayDashboardItemBorder);
			delimiters.put("skyblue", R.color.skyblueDashboardItemBorder);
			delimiters.put("pinkbox", R.color.pinkboxDashboardItemBorder);
			delimiters.put("orange", R.color.orangeDashboardItemBorder);
			delimiters.put("green", R.color.greenDashboardItemBorder);
			delimiters.put("purplebox", R.color.purpleboxDashboardItemBorder);
			delimiters.put("yellow", R.color.yellowDashboardItemBorder);

		}

		
		public int getThemeSelector(String theme) {
			// "teal" falls back to default. On API 13 or lower, every name, even a valid one, ends
			// as old. A null name makes Hashtable.containsKey throw NullPointerException.
			String themeName = theme;
			if (themeSelectors.containsKey(themeName) == false)
				themeName = "default";
			if (android.os.Build.VERSION.SDK_INT <= 13)
				themeName = "old"; 
			return themeSelectors.get(themeName);
		}

		public int getThemeBackground(String backName) {
			String tmpTheme = backName ;
			// "orange" becomes orange_dashboard, while "old" gives old_dashboard, which is absent,
			// so default_dashboard is used. A null name becomes "null_dashboard" through string
			// concatenation and also falls back.
			tmpTheme += "_dashboard";
			if (themeBackgrounds.containsKey(tmpTheme) == false)				
				tmpTheme = "default_dashboard";
			return themeBackgrounds.get(tmpTheme);
		}
		
		public int getThemeHeader(String headerName) {
			String tmpTheme = headerName ;
			// Works like getThemeBackground: "green" gives green_header, and null gives
			// "null_header", which falls back to default_header.
			tmpTheme += "_header";
			if (headerBackgrounds.containsKey(tmpTheme) == false)				
				tmpTheme = "default_header";
			return headerBackgrounds.get(tmpTheme);
		}
		
		
		public int getThemeDelimiter(String delimiterName) {
			String tmpTheme = delimiterName ;
			// Uses the bare name with no suffix, so unlike the two getters above, a null name
			// throws NullPointerException from Hashtable.
			if (delimiters.containsKey(tmpTheme) == false)				
				tmpTheme = "default";
			return delimiters.get(tmpTheme);
		}
		
}
