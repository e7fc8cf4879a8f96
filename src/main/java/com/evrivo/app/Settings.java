/*
 * Parses a JSON settings string once, in the constructor, and reads a few fields from it with
 * fallbacks. If parsing fails, jsonData stays null and the getters return defaults: null
 * templates, an empty push key, revision 1 and processFiles false.
 */
package com.evrivo.app;

import android.annotation.SuppressLint;
import android.util.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@SuppressLint("Instantiatable")
public class Settings {
	
	private final String TAG = "Settings";
	private JSONObject jsonData;
	private String srcData = "";
	
	@SuppressLint("Instantiatable")
	public Settings (String data){
		this.srcData = data;
		parseData();
	}
	
	private void parseData () {
		JSONParser parser = new JSONParser();
		try {
			jsonData = (JSONObject) parser.parse(srcData);
		} catch (ParseException e) {
			Log.e("FLAG", "WTF DATA - "+this.srcData);
			Log.i(TAG, "FLAG " + e.getMessage());
		}
	}
	
	public String getTemplates() {
		String templates = null;
		if (jsonData != null) 
			templates = (String) jsonData.get("templates");
		return templates;
	}
	
	public String getPushKey() {
		String key = "";
		if (jsonData != null) 
			key = (String) jsonData.get("pushKey");
		return key;
	}
	
	public int getRevision() {
		int ver = 1;
		if (jsonData != null) 
			ver = Integer.parseInt(jsonData.get("revision").toString());
		return ver;
	}
	
	public boolean processFiles (){
		try {
			// A null jsonData or a value that is not an array throws inside the try and yields
			// false. Only a non-empty filesToLoad2 array returns true.
			JSONArray array = (JSONArray)jsonData.get("filesToLoad2");
			if ((array != null) && (array.size() > 0))
				return true;
		} catch (Exception e) {
			Log.e("Settings", "FLAG Settings procesFiles error - " + e.getMessage());
		}
		return false;
	}
}
