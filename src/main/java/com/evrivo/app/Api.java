/*
 * Bridges action names sent from the page's JavaScript to native calls. execute matches the action
 * string in a fixed if-else chain, reads the positional arguments it needs from the JSONArray, and
 * hands them to the NativeCore built in initialize, so initialize must run before any execute. A
 * few actions act directly instead: they set a static flag on HeCore, write to the page's
 * localStorage or end the process. Only getGcmRegId and echo answer through the callback. A
 * JSONException from a missing or mistyped argument is dropped, and execute still returns true, as
 * it does for unknown actions.
 */
package com.evrivo.app;

import android.util.Log;

import com.evrivo.core.HeCore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class Api extends CordovaPlugin{

	/**
	 * Log tag for the single Log.i call in execute.
	 */
	private String TAG = "Api";
	MainActivity activity;
	NativeCore plugin;
	CordovaWebView webView;
	CordovaInterface cordova;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {		
		super.initialize(cordova, webView);
		this.webView = webView;
		this.cordova = cordova;
		
		// The activity is read from a static field of HeCore rather than from cordova, and that
		// same instance is handed to NativeCore.
		this.activity = HeCore.ma;
		this.plugin = new NativeCore(activity, webView);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

		String currentUrl;
		String chatUrl;
		String url;
		String items;
		int modalType;
		String params;
		boolean flag;
		String theme;
		String data;
		boolean animated;
		int headerN;
		int headerM;
		int headerR;
		String key;
		String secret;
		
		try {
			
			if (action.equals("openCometChat")){
				
				currentUrl = args.getString(0);
				chatUrl = args.getString(1);
				plugin.openCometChat(currentUrl, chatUrl);
			}
			
			else if (action.equals("openYouTube")){
				
				url = args.getString(0);
				
				plugin.openYouTube(url);
			}
			
			else if (action.equals("showPageProfileMenu")){
				
				plugin.showPageProfileMenu();
			}
						
			else if (action.equals("showActionsMenu")){
				
				items = args.getString(0);
				plugin.showActionsMenu(items);
			}
						
			else if (action.equals("slideIn")){
				
				plugin.slideIn();
			}
			
			else if (action.equals("slideOut")){
				
				plugin.slideOut();
			}
			
			else if (action.equals("hideComposer")){
				
				plugin.hideComposer();
			}
			
			else if (action.equals("switchComposer")){
			
				plugin.switchComposer();
			}
			
			else if (action.equals("showCoverDialog")){
				
				plugin.showCoverDialog();
			}
			
			else if (action.equals("resetN")){

				plugin.resetN();
			}
			
			else if (action.equals("showModalWindow")){
	
				// Argument 0 is the modal type and argument 1 a parameter string; a value that
				// cannot be read as an int throws, and the catch below skips the call.
				modalType = args.getInt(0);
				params = args.getString(1);
				
				plugin.showModalWindow(modalType, params);
			}
			
			else if (action.equals("dashboardEnabled")){
			
				flag = args.getBoolean(0);
				
				// Stored globally rather than passed to NativeCore; Content.slide and
				// Content.track read it and do nothing while it is false.
				HeCore.dashboardEnabled = flag;
			}
			
			else if (action.equals("setTheme")){
			
				theme = args.getString(0);
	
				plugin.setTheme(theme);
			}
			
			else if (action.equals("openExternalUrl")){
			
				url = args.getString(0);
				
				plugin.openExternalUrl(url);
			}
			
			else if (action.equals("processPageData")){
			
				data = args.getString(0);
				
				plugin.processPageData(data);
			}
			
			else if (action.equals("slideDashboard")){
			
				plugin.slideDashboard();
			}
			
			else if (action.equals("hideUploader")){
			
				plugin.hideUploader();
			}
			
			else if (action.equals("showUploader")){
			
				data = args.getString(0);
				
				animated = args.getBoolean(1);
				plugin.showUploader(data, animated);
			}
			
			else if (action.equals("getGcmRegId")){
			
				// Pushes the current registration id into the page's localStorage under gcmRegId
				// and also returns it through the callback, so the page gets it either way.
				activity.loadUrl("javascript:localStorage.setItem('gcmRegId', '"+GCMConfig.reg_id+"');");
				
				callbackContext.success(GCMConfig.reg_id);
			}
			
			else if (action.equals("updateDashboardHeader")){
						
				headerN = args.getInt(0);
				headerM = args.getInt(1);
				headerR = args.getInt(2);
				
				// Arguments arrive as N, M, R at positions 0, 1, 2 but are passed in N, R, M
				// order; e.g. [3, 5, 7] calls updateDashboardHeader(3, 7, 5).
				plugin.updateDashboardHeader(headerN, headerR, headerM);
			}
			
			else if (action.equals("resizeMe")){
			
				plugin.resizeMe();
			}
			
			else if (action.equals("twitterLoginWall")){
						
				key=args.getString(0);
				secret=args.getString(1);
				
				plugin.twitterLoginWall(key, secret);
			}
			
			else if (action.equals("twitterLogin")){
        		
				plugin.twitterLogin();
			}
			
			else if (action.equals("facebookLogin")){
        	
				plugin.facebookLogin();
			}
			
			else if (action.equals("splashScreen")){
				
				flag = args.getBoolean(0);
		
				plugin.splashScreen(flag);
			}
			
			else if (action.equals("hideLoader")){
			
				plugin.hideLoader();
			}
			
			else if (action.equals("showLoader")){
			
				plugin.showLoader();
			}

			else if (action.equals("close")){
                                                                                
               System.exit(0);
			}
			
			else if (action.equals("dashboard")){
			}

			else if (action.equals("echo")) {
				String phrase = args.getString(0);
				// An empty or null phrase sends no callback at all.
				if (phrase != null && phrase.length() > 0) {
					callbackContext.success(phrase);
				}
			}
			else{
				
				if (action.equals("register")) {
				}
				
				else{
				
					if (action.equals("facebookLogin")) {
						Log.i(TAG, "FLAG facebookLogin on plugin");
					}
				}
			}
			
		} catch (JSONException e) {}
		
		return true;
	}
}
