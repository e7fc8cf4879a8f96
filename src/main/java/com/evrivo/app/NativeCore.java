/*
 * Connects the page running in a Cordova web view to the host MainActivity and to the shared
 * HeCore instance. Most methods copy their arguments into activity, header or uploader fields on
 * the calling thread and then post the matching view call through runOnUiThread, so the fields are
 * set before the posted work reads them. The file methods share one root, getFilesDir(), which is
 * the app's internal files directory plus "/www": bundled assets, server updates and cached
 * templates are all written there. processPageData turns a page JSON description into header
 * state, or hands dashboard pages to parseDashboardString.
 */
package com.evrivo.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.evrivo.core.HeCore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.cordova.CordovaWebView;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NativeCore {

	private CordovaWebView mAppView;
	private MainActivity act;
	@SuppressWarnings("unused")
	private final String TAG = "NativeCore";	
	/**
	 * Counter map for the dashboard header; updateDashboardHeader reuses it across calls and
	 * passes the same instance to the activity each time.
	 */
	HashMap<String, Long> dashboardHeader;
	HeCore core;
	
	/**
	 * The web view reference is stored but no method here reads it; every UI effect goes through
	 * the activity.
	 */
	public NativeCore(MainActivity activity, CordovaWebView webView){	    
		mAppView = webView;
		act = activity;
		core = HeCore.getInstance();
	}
	
	/**
	 * Clears the pending-notification flag and URL that isNotification() and nU() report, so a
	 * notification is handled only once.
	 */
	public void resetN(){
		act.isNotification = false;
		act.uHref = "";
	}
	
	public boolean isNotification(){
		return act.isNotification;
	}
	
	public String nU(){
		return act.uHref;
	}
 
	/**
	 * Stores the profile picture path and viewer id in the activity's private preferences. The
	 * work runs only when the id is non-zero and differs from the saved one, or when nothing is
	 * saved yet (saved id 0); for example saved 7 and fb_a_id 7 does nothing, while saved 7 and
	 * fb_a_id 9 runs. The picture is downloaded only if its file is not already there.
	 */
	public void uploadProfilePhoto(String htmlUrl, int fb_a_id){
		
		SharedPreferences sPref = act.getPreferences(MainActivity.MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		int tmpId = sPref.getInt("viewer_id", 0);
				
		if((fb_a_id != tmpId || tmpId == 0) && fb_a_id != 0){			
			// htmlUrl is appended as is to a fixed host prefix, so it must begin with a slash.
			String pictureUrl = "http://app.example"+htmlUrl;			
			
		    File file = new File(getFilesDir()+"/tmp/");
		    if(!file.exists()){
		    	file.mkdirs();
		    }      
			String picturePath = "/data/profile_picture_"+fb_a_id+".jpg";
			File picture = new File(picturePath);
			if(!picture.exists()){				
				this.copyFile(pictureUrl, picturePath);
			}
			ed.putString("profile_picture", picturePath);
			ed.putInt("viewer_id", fb_a_id);	
			ed.commit();
		}
	}
	
	/**
	 * The type and params are written before the dialog is posted, because showModalWindow on the
	 * UI thread reads them.
	 */
	public void showModalWindow(int type, String params) {
		act.share.type = type;
		act.share.params = params;
		act.runOnUiThread(new Runnable() {
		     public void run() {
		    	 act.share.showModalWindow();
		     }
		});		 
	}

	
	public String getGcmRegId(){
		return GCMConfig.reg_id;
	}
	
	/**
	 * The key is kept in a static field on GCMConfig, so it is shared process-wide rather than per
	 * instance.
	 */
	public void processPushKey(String key){

		GCMConfig.SENDER_ID = key;
	}
	
	/** 
	 * Get method name through call stack reflection
	 * 
	 * @return - String: method name
	 */
	public String getMethodName() {
	    final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
	    // Index 4 skips the runtime's own trace frames, this method and Log, leaving Log's caller;
	    // the result is only meaningful when this method is reached through Log.
	    return ste[4].getMethodName();
	}

	/**
	 * Logger with automatic method name insertion into the log context
	 * 
	 * @param text - log text
	 */
	public void Log(String text) {
		Log.i("NativeCore "+getMethodName(), text);
	}
	
	/**
	 * Writes the template HTML only when the file is absent; an existing file is never
	 * overwritten, so newer HTML is ignored until the file is deleted.
	 */
	public void saveTemplates(String html){		
		File mydir = new File(getFilesDir()+"/res/");
	    if(!mydir.exists()){
	    	mydir.mkdirs();
	    }          
		File file = new File (mydir, "templates.html");	  		
		if(file.exists()){
			Log.e("NativeCore", "Templates exist");
		}else{    
			try{
	    		file.createNewFile();
	    		Writer output  = new BufferedWriter(new FileWriter(file));
	    		output.write(html);
	    		output.close();
	    	}catch (IOException e) {
	    		Log.e("NativeCore", "Save templates error "+e.getMessage());
	    	}						
		}		
	}
	
	/**
	 * Joins the file's lines with no separators, so line breaks are lost. Both exceptions are
	 * caught, so a missing file yields an empty string and the declared FileNotFoundException is
	 * never thrown from here.
	 */
	public String getTemplates() throws FileNotFoundException{
		String fname = getFilesDir()+"/res/templates.html";
		String res = "";	
		try {
			BufferedReader br = new BufferedReader(new FileReader(fname));
			String line;	
			while ((line = br.readLine()) != null) {
				res += line;
			}					
			br.close();	
		} catch (FileNotFoundException e) {
			Log.e("NativeCore", "2 "+e.getMessage());
		} catch (IOException e) {
			Log.e("NativeCore", "3 "+e.getMessage());
		}				
		return res;
	}
	
	/**
	 * Expects JSON such as {"filesToLoad":["a.js","css/b.css"]}. Each entry is fetched from
	 * hostPath plus the entry, so hostPath must end with a slash, and is written under the files
	 * root. A single failure sets the result to false but the loop still tries the remaining
	 * entries; a parse or cast error returns false.
	 */
	public boolean updateFiles(String hostPath, String json){
				
		JSONParser parser = new JSONParser();		
		boolean res = true;
		try {						
			JSONObject result = (JSONObject) parser.parse(json);
			JSONArray filesObj = (JSONArray) result.get("filesToLoad");
			File baseDir = new File(getFilesDir());
			
			for (int i = 0; i < filesObj.size(); i++) {
				String file = (String) filesObj.get(i);
				String targetFile = getFilesDir()+"/" + file;
				String sourceFile = hostPath + file;

				// An entry such as "../x" resolves outside the root and is skipped, and the call
				// then reports false.
				if(!isInsideDir(baseDir, new File(targetFile))){
					res = false;
					continue;
				}

				boolean tmpRes = copyFile(sourceFile, targetFile);			
				if(tmpRes == false){
					res = false;
				}
			}										
		} catch (Exception e) {
			res = false;
		}		
		return res;
	}
	
	/**
	 * The separator is appended so a sibling with a shared prefix, such as ".../www2/a" against
	 * base ".../www", does not count as inside. Canonical paths resolve ".." and symbolic links
	 * before the comparison.
	 */
	private boolean isInsideDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Returns true only when the GET stream is read to its end and the output is closed; any open,
	 * connect or read failure returns false.
	 */
	public boolean copyFile(String sourceFile, String targetFile) {
		
		File inp = new File(targetFile);		
		// The old target is removed first, so a failed download leaves no earlier copy behind.
		if (inp.exists()) {
			inp.delete();
		}	
		
		URL url;
		// setFollowRedirects is static on HttpURLConnection, so this turns off redirect following
		// for every connection in the process, not just this one.
		HttpURLConnection.setFollowRedirects(false);
		boolean res = true;
    	
        try {      	
            FileOutputStream f = new FileOutputStream(targetFile);
            try {	            	  
            	url = new URL(sourceFile);	            		
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                BufferedReader inputStream = new BufferedReader( new InputStreamReader(connection.getInputStream()));	                

                final int bufferLength = 1024;
                char[] inputBuffer = new char[bufferLength];  
                
                try {	                	
                	int c;	                   		
                	// read returns -1 at end of stream, which ends the loop; c is the count of
                	// chars filled, and only that many bytes are written.
                	while ((c = inputStream.read(inputBuffer)) > 0) {
                		byte[] tmp = new byte[bufferLength];
                		for(int j=0; j< bufferLength; j++){		                			
                			tmp[j] = (byte)inputBuffer[j];
                		}	                			
                		f.write(tmp, 0, c);		                		
                	}
                	f.close();	
                	Log.e("NativeCore", "FLAG copyFile() targetFile" + targetFile);
                } catch (IOException e) {
                	Log.e("NativeCore", "FLAG copyFile()  1 "+e.getMessage());
                	res = false;
                }
        	} catch (Exception ee) {
                res = false;
                Log.i("URL ERROR", "FLAG copyFile() "+ee.getMessage());
        	}
            
        } catch (FileNotFoundException e) {
            Log.e("FileNotFound","FLAG copyFile() " + e.getMessage());
            res = false;
        }
		return res;
	}	
	
	/**
	 * Copies the bundled "www" asset tree into the files root.
	 */
	public void copyFiles() {
		
		String targetPath = getFilesDir();
		String sourcePath = "www";
		copyAssets(targetPath, sourcePath);		
	}
	
	// Check is www dir copied to data
	public boolean isAssetsExists(){		
		// index.html at the files root serves as the marker that the asset copy has already run.
		String targetFile = getFilesDir()+"/index.html";		
		File file = new File(targetFile);
		boolean res = false;
		Log.i("NativeCore", "isAssetExists 1");
		if (file.exists()) {
			Log.i("NativeCore", "isAssetExists 2");
			res = true;
		}else{
			Log.i("NativeCore", "isAssetExists 3");
		}
			
		return res;		
	}
	
	/**
	 * Walks the asset tree depth-first: an entry whose own listing is non-empty is treated as a
	 * folder, created, and recursed into; anything else is opened and copied as a file in 1 KB
	 * chunks. The first exception at any level is logged and ends that level's walk, so the
	 * remaining entries at that level are not copied.
	 */
	private void copyAssets(String targetPath, String sourcePath) {
	    AssetManager assetManager = act.getApplicationContext().getAssets();
	    String[] files = null;
	    try {
	        files = assetManager.list(sourcePath);
	        for(String filename : files) {
	            String[] paths = assetManager.list(sourcePath +"/"+ filename);
	            if(paths.length > 0) {
	                // This is a folder
	                File dir = new File(targetPath +"/"+ filename);
	                dir.mkdirs();
	                copyAssets(targetPath +"/"+ filename, sourcePath +"/"+ filename);
	            } else {	            	
	                // This is a file

	                byte[] buffer = new byte[1024];
	                FileOutputStream out = new FileOutputStream(targetPath +"/"+filename);
	                InputStream in = assetManager.open(sourcePath +"/"+ filename);	 
	                int read;   
	                while((read = in.read(buffer)) > 0) {
	                    out.write(buffer, 0, read);
	                }
	                out.close();
	            }	            
	        }	        
	    } catch (Exception e) {
	    	Log.e("NativeCore", e.getMessage());	    	
	        return;
	    }
	}
	
   public void stepBack() {

		act.runOnUiThread(new Runnable() {
		     public void run() {
		    	 act.BackHack();
		     }
		});		     
    }
	
	/**
	 * The URL is stored on the activity before the posted openVimeo call, which reads it from
	 * there.
	 */
	public void openVimeo(String url) {	
		act.externalUrl = url;
			
		act.runOnUiThread(new Runnable() {
		     public void run() {
		    	 act.openVimeo();
		     }
		});		 
	}
	
	
	public void closeApplication(){
		act.runOnUiThread(new Runnable() {
		     public void run() {
		    	 act.closeApplication();
		     }
		});		 
	}
	
	/**
	 * The URL is stored even when no browser is opened. The literal "undefined" and blank strings
	 * are skipped, so an unset value from the page never starts an activity.
	 */
	public void openExternalUrl(String url){

		act.externalUrl = url;		
		Log.e("NativeCore", "URLTEST setTheme "+ url);
		if(!url.equals("undefined") && url.trim().length()!=0){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
	}
	
	private void startActivity(Intent browserIntent){
		act.startActivity(browserIntent);
	}
	
	public void splashScreen(boolean show){
		if(show){
			act.runOnUiThread(new Runnable() {
			     public void run() {
			    	 act.showSplashScreen();
			     }
			});		 
		}else{
			act.runOnUiThread(new Runnable() {
			     public void run() {
			    	 act.hideSplashScreen();
			     }
			});
		}
	}
	
	 
	
	public void facebookLogin(){
		act.runOnUiThread(new Runnable() {
		     public void run() {
		    	 act.facebookLogin();
		     }
		});
	}
	
	public void twitterLogin(){
		act.runOnUiThread(new Runnable() {
		     public void run() {
		    	 act.twitterLogin(true);
		     }
		});
	}

	public void twitterLoginWall(String key, String secret){				
		act.wallTwKey = key;
		act.wallTwSecret = secret;
		act.runOnUiThread(new Runnable() {
		     public void run() {
		    	 act.twitterLogin(false);
		     }
		});
	}
	
	/**
	 * Reports whether the package manager knows the given package name; an unknown name throws
	 * NameNotFoundException, which maps to false.
	 */
	public boolean isAppInstalled(String packageName){
		Log.i("NativeCore", "FLAG "+packageName);
		PackageManager pm = act.getPackageManager();
		boolean installed;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("NativeCore", "FALG "+e.getMessage());
			installed = false;
		}
		Log.i("NativeCore", "FLAG isAppInstalled result "+installed);
		return installed;
	}
	
	public boolean isOffline(){
		return act.isOffline;
	}
	
	/**
	 * Root for every file path in this class.
	 */
	public String getFilesDir(){
		return act.getApplicationContext().getFilesDir().toString() + "/www";
	}
	
	public void slideDashboard() {
		act.runOnUiThread(new Runnable() {
		     public void run() { 
		    	 act.resizeDasboard();
		     } 
		}); 
	}
	
	/**
	 * The theme is recorded in GCMConfig, the activity and the dashboard before the header refresh
	 * is posted, so the refresh reads the new value.
	 */
	public void setTheme(String theme) {
		Log.e("NativeCore", "FLAG setTheme "+theme);

			GCMConfig.appTheme = theme;
			act.setTheme(theme);
			act.dash.theme = theme;		
			act.runOnUiThread(new Runnable() {
			     public void run() { 
			    	 act.content.header.update();
			     } 
			}); 	
	}
	
	/**
	 * The map is replaced only when null or empty; otherwise its keys are overwritten in place.
	 * With u_c=3, r_c=0 and m_c=5 it holds updates_value 3, requests_value 0 and messages_value 5,
	 * and each of the three flag keys is set to 1.
	 */
	public void updateDashboardHeader(int u_c, int r_c, int m_c){
		if(dashboardHeader == null || dashboardHeader.size() <= 0){
			dashboardHeader = new HashMap<String, Long>();
		}
		dashboardHeader.put("updates_value", (long)u_c);
		dashboardHeader.put("requests_value", (long)r_c);
		dashboardHeader.put("messages_value", (long)m_c);			
		dashboardHeader.put("updates", 1L);
		dashboardHeader.put("requests", 1L);
		dashboardHeader.put("messages", 1L);				
		act.setDashboardHeader(dashboardHeader);
	}
	
	/** 
	 * Store dashboard string and create Dashboard object
	 * 
	 * @param dashboard - String: dashboard
	 */
	public void parseDashboardString(String dashboard) {
		// set dashboard object
		act.dashboardString = dashboard;
		// call create dashboard method
    	act.runOnUiThread(new Runnable() {
		     public void run() {
		    	 act.createDashboard();		    	 		    		    	 	
		     }
		}); 
	}
	
	public void processPageData(String pageData){
		JSONParser parser = new JSONParser();

		JSONObject obj = new JSONObject();
		JSONObject res = new JSONObject();
		JSONObject info = new JSONObject();
		JSONObject layout = new JSONObject();
		
		JSONArray content = new JSONArray();		
		JSONArray layoutHeader = new JSONArray();
		
		
		JSONObject header = new JSONObject();
		
		JSONArray list = new JSONArray();
		JSONObject timelineCover = new JSONObject();
		
		JSONArray composers = new JSONArray();
		
		boolean showActions = false;
		boolean showComposer = false;
		
		String actionsHref = "javascript://";
		String actionsType = "javascript://";
		
		String url ="empty";
		String key="";
		
		String headerTitle = "";
		
		boolean isFeed = false;
		
		try {    
			obj = (JSONObject)parser.parse(pageData);	
			res = (JSONObject)obj.get("page");
			
			if(res != null){
				info = (JSONObject)res.get("info");
				
				url = (String)info.get("url");
				
				key = (String)info.get("key");
				// Keeps the text before the first underscore; "user_profile_5" becomes "user", and
				// a key without underscores is kept whole.
				String[] tmpKey = key.split("_");
				if(tmpKey.length > 0){
					key = tmpKey[0];
				}
		                				
				headerTitle = (String)info.get("title");	
				
				// A members/home page with an empty title is treated as the feed and gets the
				// title "Most Recent".
				if(url.contains("members/home") && headerTitle.length() == 0){
					headerTitle = "Most Recent";
					isFeed = true;
				}
				
				String tmpLang = (String)info.get("selectedLanguage");				
				
				if(tmpLang != null){						
					HeCore.processLanguages(tmpLang, (JSONObject)info.get("languageNameList"));
				}
	           				               
				layout = (JSONObject)res.get("layout");
		                				
				layoutHeader = (JSONArray)layout.get("header");
				
		                			    
				if(layoutHeader != null){	        					
					try{
						header = (JSONObject)layoutHeader.get(0);
						JSONObject headerPar = (JSONObject)header.get("params");
						JSONArray headMenuArr = (JSONArray)headerPar.get("menu");	        							        					    	        					    	        		
						
						if(headMenuArr.size() > 0){
							// only 1 action available
							if(headMenuArr.size() == 1){
								actionsType = "plus";	        							    		
							
								JSONObject menuObj = (JSONObject)headMenuArr.get(0);
					
								// extract action url
								JSONObject attrs = (JSONObject)menuObj.get("attrs");
								actionsHref = (String)attrs.get("href");        	 
							}else{        							    	 
					   		   // Kept for showPageProfileMenu, which posts showHeadMenu.
					   		   act.headMenu = headMenuArr; 
					   		   actionsType = "cog";
					   		   actionsHref = "#apptouch_local_quick_menu_"+info.get("key");	   
					   		     
							}        						
							// set show actions to true
							showActions = true;
						}
					}catch(Exception e){

					}
				}
				
				try{
			    	JSONArray coreContent = (JSONArray)layout.get("content");	            						
					
			    	if(coreContent != null && coreContent.size() > 0){	
			    		
			    		for(int i=0; i < coreContent.size(); i++){
			    			
			    			JSONObject blockSettings = (JSONObject)coreContent.get(i);
			    			
			    			String tmp = (String)blockSettings.get("name");
			    			
			    			if(tmp != null){
				    			// create feed filters and composers
					   			if(tmp.equals("feed")){
					   				
					   				JSONObject params = (JSONObject)blockSettings.get("params");
					   				
					   				JSONObject composer = (JSONObject)params.get("composer");
					   				
					   				if(composer != null){
					   					// The composer list and the filter list come from the same
					   					// feed block's params.
					   					composers = (JSONArray)composer.get("composes");
					   					showComposer = true;
					   				}
					   				
					   				if(params != null){
					   									   				
							   			// get filter list
					   					list = (JSONArray)params.get("list");					   			
					   				}					   			
					   			}
					   			
					   			// A dashboard block passes the whole page JSON on and returns at
					   			// once, so none of the header fields below are updated for that
					   			// page.
					   			if(tmp.equals("dashboard")){
					   				// parse json string
					   				parseDashboardString(pageData);	
					   				return;
					   			}	
					   			
					   			if(tmp.equals("timelineCover")){
					   				timelineCover = (JSONObject)blockSettings.get("params");
					   			}
			    			}				   			
			    		}    		
			    	}	    		    	
			    	
				}catch(Exception e){
					e.printStackTrace();
				}				
			}	
		} catch (ParseException e) {
			Log.i("NativeCore", e.getMessage()+"empty error message");        				
		}
		
		
		// All header fields are assigned before updateHeader is posted, so the UI thread sees one
		// consistent set.
		act.content.header.isFeed = isFeed;
		act.content.header.feedFilter = list;
		
		act.timelineCover = timelineCover;
		act.content.header.title = headerTitle;

		act.content.header.showActions = showActions;
		act.content.header.showComposer = showComposer;
		act.content.header.composers = composers;
		
		act.content.header.actionsType = actionsType;
		act.content.header.actionsHref = actionsHref;	
		act.content.header.pageUrl = url;		
		act.content.header.module = key;
		act.runOnUiThread(new Runnable() {  
		     public void run() {  
		    	 act.content.header.updateHeader();		    	 		    		    	 	
		     } 
		}); 
	}
	
	/** 
	 * Get last part of input string 
	 * 
	 * @param input - String: input string
	 * @param delimiter - String: delimiter
	 * @return String - last part
	 */
	@SuppressWarnings("unused")
	private String getLast(String input, String delimiter) {
		// split treats the delimiter as a regular expression, so a delimiter like "." needs
		// escaping.
		String res = "";
		String[] tmp = input.split(delimiter);
		if(tmp.length > 0){
			res = tmp[tmp.length - 1];
		}
		return res;
	}
	
	public void showLoader(){
		act.runOnUiThread(new Runnable() {  
		     public void run() {  
		    	 act.content.loader.show();		    		    	 	
		     } 
		});
	}
	

	@JavascriptInterface
	public void hideLoader(){
	    act.runOnUiThread(new Runnable() {
		     public void run() {  
		    	 act.content.loader.hide();  
		     }
		});
	}
	
	/**
	 * The upload type and multi flag are set before the dialog is posted, since showDialog reads
	 * them.
	 */
	public void showUploader(String type, boolean isMulti){
		act.uploader.type = type;
		act.uploader.multi = isMulti;
		act.runOnUiThread(new Runnable() {  
		     public void run() {  
		    	 act.uploader.showDialog();
		     } 
		});        				
	}        			
	
	/**
	 * Hides the loader as well as the upload dialog.
	 */
	public void hideUploader(){     			
		act.runOnUiThread(new Runnable() {  
			  public void run() {  
				  act.content.loader.hide();
				  act.uploader.hideDialog();   		    	 	 
		      } 
		});    			
	}

	/**
	 * Sizes are recomputed first so the state and widths updated after it use the new
	 * measurements.
	 */
	public void resizeMe(){
		act.runOnUiThread(new Runnable() {  
		    public void run() {
		    	act.content.initSizes();        	        	
       		 	act.content.updateState();  
       		 	act.dash.updateSearchWidth();
       		 	act.uploader.updateSize();
		    } 
		});
	}
	
	public void showCoverDialog(){
		act.runOnUiThread(new Runnable() {  
		    public void run() {
		    	 act.showCoverDialog();
		     } 
		});
	}
	
	
	/**
	 * Switch header composer state
	 */
	public void switchComposer(){
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// false switches the composer state; hideComposer passes true to hide it.
				act.content.header.switchComposer(false);				
			}
		});				
	}
	
	/**
	 * Hide header composer
	 */
	public void hideComposer(){
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				act.content.header.switchComposer(true);				
			}
		});				
	}
 
	public void slideOut(){
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				act.content.slideOut();				
			}
		});				
	}
	
	public void slideIn(){
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				act.content.slideIn();				
			}
		});				
	}
	
	/**
	 * The raw items string is kept on the activity for the dialog that showItemMangeDialog shows.
	 */
	public void showActionsMenu(String items){
		act.manageItemActions = items;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				act.showItemMangeDialog();				
			}
		});				
	}
	
	public void showPageProfileMenu(){
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				act.showHeadMenu();			
			}
		});	
	}
	
	
	public void openYouTube(String url){
		act.openYouTube(url);
	}
	
	/**
	 * The return URL is stored before the chat is opened; id is final so the posted runnable can
	 * capture it.
	 */
	@JavascriptInterface
	public void openCometChat(String url, final String id){
		act.cometchatReturnUrl = url;
		act.runOnUiThread(new Runnable() {
		     public void run() {  
		    	 HeCore.openCometchat(id);
		     }
		});
	}
	
	@JavascriptInterface
	public void exitCometChat(String url){
		// The URL is recorded for exitCometChat, which runs later on the UI thread.
		Log.e("WTF", "WTF url - "+ url);
		act.cometchatReturnUrl = url;
		act.runOnUiThread(new Runnable() {
		     public void run() {  
		    	 act.exitCometChat();
		     }
		});
	}
	
	@JavascriptInterface
	public void showChatHeader(){
		act.runOnUiThread(new Runnable() {
		     public void run() {  
		    	 act.content.header.toChat(); 		    	 		    		    	 	
		     } 
		});
	}
	
	/**
	 * Each chat header method removes all three chat buttons before adding at most one, so only
	 * one shows at a time; removing a view that is not attached does nothing. Added buttons are
	 * square at buttonWidth, right-aligned, with a 10 pixel right margin.
	 */
	@JavascriptInterface
	public void showChatRoom(){
		act.runOnUiThread(new Runnable() {
		     public void run() {  
		    	 act.content.header.center.setText("Chatroom");	
		    	 LinearLayout.LayoutParams chatRoomSettingParams = new LinearLayout.LayoutParams(act.content.header.buttonWidth, act.content.header.buttonWidth);
		    	 chatRoomSettingParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		    	 chatRoomSettingParams.setMargins(0, 0, 10, 0);
		    	 
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatAddRoom);		    	 
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatRoomMembers);
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatRoomSettings);
		    	 act.content.header.headerWrapper.addView(act.content.header.chatAddRoom, chatRoomSettingParams);
		    	 
		    	 act.content.header.chatPage = "chatrom";
		     } 
		});
	}
	
	
	@JavascriptInterface
	public void openChatRoom(String roomName){
		// The room name is set on the calling thread before the layout change is posted.
		act.content.header.chatroomName = roomName;
		act.runOnUiThread(new Runnable() {
		     public void run() {  
		    	 
		    	 LinearLayout.LayoutParams chatRoomSettingParams = new LinearLayout.LayoutParams(act.content.header.buttonWidth, act.content.header.buttonWidth);
		    	 chatRoomSettingParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		    	 chatRoomSettingParams.setMargins(0, 0, 10, 0);
		    	 
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatAddRoom);		    	 
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatRoomMembers);
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatRoomSettings);
		    	 act.content.header.headerWrapper.addView(act.content.header.chatRoomMembers, chatRoomSettingParams);
		    	 
		    	 act.content.header.chatPage = "chatroom";
		     } 
		});
	}
	
	@JavascriptInterface
	public void openChatUser(String roomName, String userId){
		act.content.header.chatroomName = roomName;
		act.content.header.chatUserId = userId;
		act.runOnUiThread(new Runnable() {
		     public void run() {  
		    	 // The title comes from chatroomName, which was set just before posting.
		    	 act.content.header.center.setText(act.content.header.chatroomName);
		    	 
		    	 LinearLayout.LayoutParams chatRoomSettingParams = new LinearLayout.LayoutParams(act.content.header.buttonWidth, act.content.header.buttonWidth);
		    	 chatRoomSettingParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		    	 chatRoomSettingParams.setMargins(0, 0, 10, 0);
		    	 
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatAddRoom);		    	 
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatRoomMembers);
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatRoomSettings);
		    	 act.content.header.headerWrapper.addView(act.content.header.chatRoomSettings, chatRoomSettingParams);
		    	 
		    	 act.content.header.chatPage = "chatuser";
		     } 
		});
	}
	
	@JavascriptInterface
	public void showChatStart(){
		act.runOnUiThread(new Runnable() {
		     public void run() {  
		    	 act.content.header.center.setText("Chat");	
		    	 LinearLayout.LayoutParams chatRoomSettingParams = new LinearLayout.LayoutParams(act.content.header.buttonWidth, act.content.header.buttonWidth);
		    	 chatRoomSettingParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		    	 chatRoomSettingParams.setMargins(0, 0, 10, 0);
		    	 
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatAddRoom);		    	 
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatRoomMembers);
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatRoomSettings);
		    	 
		    	 act.content.header.chatPage = "chat";
		     } 
		});
	}
	
	@JavascriptInterface
	public void hideChatUsersBtn(){		
		act.runOnUiThread(new Runnable() {
		     public void run() {
		    	 LinearLayout.LayoutParams chatRoomSettingParams = new LinearLayout.LayoutParams(act.content.header.buttonWidth, act.content.header.buttonWidth);
		    	 chatRoomSettingParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		    	 chatRoomSettingParams.setMargins(0, 0, 10, 0);		    	 
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatRoomMembers);		    	 
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatAddRoom);
		    	 act.content.header.headerWrapper.removeView(act.content.header.chatRoomSettings);
		     }
		});
	}
	
}
