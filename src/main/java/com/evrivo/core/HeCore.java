package com.evrivo.core;

import android.content.Context;
import android.util.TypedValue;

import com.evrivo.app.MainActivity;

import java.util.ArrayList;

import org.json.simple.JSONObject;

/**
 * App-wide state shared by the activity, the dashboard and the plugins: the running activity, the
 * dashboard and chat flags, the user agent and the site's languages.
 */
public class HeCore {

	/**
	 * Stays null until the activity sets it. openCometchat uses it without a check.
	 */
	public static MainActivity ma;
	public static boolean dashboardEnabled = false;
	public static boolean cometchatOnAir = false;
	public static String lastUrl = "";
	public static String userAgent = "";
	public static String selectedLanguage = "";
	public static int selectedLanguagePos = 0;

	private static ArrayList<String> langKeys = new ArrayList<String>();
	private static ArrayList<String> langValues = new ArrayList<String>();

	private static HeCore instance;

	/**
	 * Created lazily and without synchronisation, so call this from one thread.
	 */
	public static HeCore getInstance() {
		if (instance == null) {
			instance = new HeCore();
		}
		return instance;
	}

	/**
	 * The open dashboard's width on phones: the screen less 50dp, so the 50dp dashboard button
	 * stays on screen.
	 */
	public int calculateWidth(int screenWidthPx, Context ctx) {
		// For example, at density 2.0, 50dp is 100px, so a 720px screen gives 620.
		int dp50 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				ctx.getResources().getDisplayMetrics());
		return screenWidthPx - dp50;
	}

	/**
	 * Keeps the code/name pairs of languageNameList and the position of the selected code.
	 */
	public static void processLanguages(String selected, JSONObject languageNameList) {
		// New lists on every call, so languages from an earlier page never mix in.
		langKeys = new ArrayList<String>();
		langValues = new ArrayList<String>();
		selectedLanguage = selected;
		selectedLanguagePos = 0;
		if (languageNameList == null) {
			return;
		}
		for (Object key : languageNameList.keySet()) {
			// The position is the index in the object's key iteration order. It stays 0 when the
			// selected code is not among the keys.
			if (key.equals(selected)) {
				selectedLanguagePos = langKeys.size();
			}
			langKeys.add((String) key);
			langValues.add(String.valueOf(languageNameList.get(key)));
		}
	}

	public boolean hasLanguages() {
		// A single language counts as none, because there is nothing to switch to.
		return langKeys.size() > 1;
	}

	public static int getLangsCount() {
		return langKeys.size();
	}

	public static String getLangKey(int i) {
		return langKeys.get(i);
	}

	public static String getLangValue(int i) {
		return langValues.get(i);
	}

	/**
	 * Marks chat on air, turns the header to chat and loads the chat page.
	 */
	public static void openCometchat(String href) {
		cometchatOnAir = true;
		ma.content.header.toChat();
		ma.loadUrl(href);
	}
}
