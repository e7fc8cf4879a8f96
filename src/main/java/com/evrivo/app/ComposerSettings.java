/*
 * Keeps one shared set of privacy, friend and location lists and can ask NetService to download
 * them. getInstance creates the instance on its first call and keeps that first Context for every
 * later service start.
 */
package com.evrivo.app;

import android.content.Context;
import android.content.Intent;

import com.evrivo.net.NetService;

import java.util.ArrayList;

public class ComposerSettings {
	
	public final String TAG = "HE ComposerSettings";
	
	
	Context context;
	
	ArrayList<String> privacy = new ArrayList<String>();
	ArrayList<String> friends = new ArrayList<String>();
	ArrayList<String> locations = new ArrayList<String>();
	
	private ComposerSettings(Context c){
		this.context = c;
	}
	
	private static ComposerSettings instance;
	
	public static ComposerSettings getInstance(Context c){
		
		if (instance==null){
			instance = new ComposerSettings(c);
		}
		
		return instance;
	}
	
	/**
	 * True only when all three lists hold at least one entry.
	 */
	public boolean correct(){
		
		boolean result = false;
		
		if (privacy.size() > 0 & friends.size() > 0 & locations.size() > 0) {
			
			result = true;
			
		}
		
		return result;		
	}
	
	public void update(){
		
		//Start downloading
		
		String url = "https://demo.social.example/appmanager/phonegap/native-settings";		
			
		// Hands the download address to NetService as the url extra.
		Intent intent = new Intent(context, NetService.class); 
		
		intent.putExtra("url", url);
	
		context.startService(intent);		
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller's changes show in the shared instance.
	 */
	public ArrayList<String> getPrivacy() {
		return privacy;
	}
	
	public ArrayList<String> getFriends() {
		return friends;
	}
	
	public ArrayList<String> getLocations() {
		return locations;
	}
	
}
