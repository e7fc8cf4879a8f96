/*
 * Hosts a Cordova web view as the app's main screen and pushes native events into the page by
 * loading "javascript:" URLs that call page scripts or write localStorage. onCreate wires the
 * native views and the NativeCore JavaScript interface, then starts FirstSettings. That background
 * task posts the stored file revision to the server, applies the returned templates, push sender
 * id and file updates, and copies bundled files after an install or upgrade. Its completion either
 * calls activateCwv, which configures the WebView and seeds localStorage, or shows an error
 * dialog. Picker results copy the chosen media into the uploader's folder, and Facebook and
 * Twitter logins hand user data to page JavaScript. The cover and item-manage dialogs map a tapped
 * list position to a page href through arrays that are filled in step with each other.
 */
package com.evrivo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;
import com.evrivo.core.HeCore;
import com.evrivo.twitter.TwitterHelper;
import com.evrivo.twitter.TwitterLoginCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MainActivity extends CordovaActivity {

	/**
	 * Facebook lifecycle helper built in onCreate with the session callback. onActivityResult
	 * forwards every result to it so that login results reach that callback.
	 */
	private UiLifecycleHelper uiHelper;
	
	private boolean isResumed = false;
	/**
	 * Set only by facebookLogin. Until then the status callback ignores every session change, so a
	 * session restored without a user request never triggers a page login.
	 */
	private boolean needFacebookLogin = false;

	/**
	 * Listener for dialog 1. which is a list position, and showCoverDialog fills coverHrefs in the
	 * same order as coverActions, so position i always pairs a label with its href; with only
	 * "upload" and "remove" present, which = 0 opens the upload href.
	 */
	DialogInterface.OnClickListener coverClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String message = "javascript:$.mobile.changePage('" + coverHrefs.get(which) + "');";
			loadUrl(message);
		}
	};

	public Content content;
	Dashboard dash;
	private Dashboard dashboard;
	Uploader uploader;
	Loader loader;
	public Themes themes;
	
	public CordovaWebView mainCwv;
	CordovaWebView dashboardCwv;

	private static Logger log = Logger.getLogger(MainActivity.class.getName());
	public LinearLayout wc;

	FragmentTransaction fragmentTransaction;

	/**
	 * Refreshed from the "KeepRunning" preference, default true, on every call to loadUrl.
	 */
	private Object keepRunning;
	/**
	 * When set, it receives each activity result after the Facebook helper and before the
	 * request-code handling below.
	 */
	private CordovaPlugin activityResultCallback;
	private Object activityResultKeepRunning;
	private boolean volumeupBound;
	private boolean volumedownBound;

    NativeCore plugin;
    
    Settings settings;
    
	private SharedPreferences sPref; 
	private final String TAG = "MainActivity";
	private boolean mAlternateTitle = false;
	private boolean bound;

	boolean flag = false;	
	JSONObject timelineCover;
	
    public JSONArray headMenu;

	LinearLayout main_wrapper;

	private final MyBroadcastReceiver mRetryReceiver = new MyBroadcastReceiver();

	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	
	int dw = 0;
	/**
	 * Starts as "default"; setTheme replaces it and createDashboard passes it to the dashboard.
	 */
	String theme = "default";
	boolean _composer = false;
	
    ModalWindow share;
    
    /**
     * Read by openExternalUrl and openVimeo, so it must be set before either is called. A blank
     * value makes openExternalUrl do nothing.
     */
    public String externalUrl = "";
    /**
     * uHref and isNotification are set from an "href" extra in onCreate or onNewIntent.
     * activateCwv replays them into localStorage and navigates to that page.
     */
    public String uHref = "";
    public boolean isNotification = false;
    
	/**
	 * Cleared by FirstSettings when the update request returns an empty body. onPostExecute reads
	 * it to choose between loading the page and showing the error dialog.
	 */
	private boolean siteAvailable = true;
	/**
	 * Armed by the first Back press and cleared 3 seconds later; see onBackPressed.
	 */
	private Boolean exit = false;
	Typeface font;
	public String dashboardString = "";
	
	ArrayList<DashboardItem> dashboardItems;
	ArrayList<Integer> dividers;
	HashMap<String, Long> dashboardHeader;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		HeCore.getInstance();
	
		// Computes a SHA-1 digest ("SHA" is the standard alias) of each signing certificate and
		// logs it Base64-encoded with flag 0, which is DEFAULT and adds a trailing line break.
		// Every failure is only logged, so startup continues.
		try {  
		    PackageInfo info = getPackageManager().getPackageInfo("com.evrivo.app", PackageManager.GET_SIGNATURES);  
		    for (Signature signature : info.signatures) {   
		    	 MessageDigest md = MessageDigest.getInstance("SHA");  
		         md.update(signature.toByteArray());  
		         String hashKey = new String(Base64.encode(md.digest(), 0));
		         Log.e("FLAG hash key", "FLAG " + hashKey);
		    }  
		} catch (PackageManager.NameNotFoundException e1) {  
		    Log.e("name not found", e1.toString());  
		} catch (NoSuchAlgorithmException e) {  
		    Log.e("no such an algorithm", e.toString());  
		} catch (Exception e){  
		    Log.e("exception", e.toString());  
		}
		// Must run before activateCwv, which writes GCMConfig.isTablet into localStorage.
		detectTablet();
		
        // callback is a field initialiser, so it is already non-null here even though it is
        // declared further down.
        uiHelper = new UiLifecycleHelper(this, callback);
        
		themes = new Themes();
		
		// NativeCore is created before init() so that it exists when activateCwv registers it as
		// the page's JavaScript interface.
		plugin = new NativeCore(MainActivity.this, mainCwv);
		// init() calls createViews, which calls setContentView again and builds a fresh view tree.
		// The findViewById lookups below therefore have to come after this call to reach the
		// attached views.
		init();
		
		content = (Content) findViewById(R.id.content);
		
		dash = (Dashboard) findViewById(R.id.dashboard);
		uploader = (Uploader) findViewById(R.id.uploader);		
		
		content.setActivity(this);
		dash.setActivity(this);
		uploader.setActivity(this);
		
		share = (ModalWindow) findViewById(R.id.share);	
		share.setActivity(this);
		
	    // A launch from a notification carries an "href" extra. Only that extra is needed here,
	    // unlike onNewIntent, which also requires "message".
	    String href = getIntent().getStringExtra("href");
	    if (href != null) {
	    	Log.e("TEST", "TEST 6");
	    	isNotification = true;
	    	uHref = href;
	    }
	    
		// When the check fails, the dialog's only button closes the app. Otherwise the settings
		// task decides whether the page loads.
		if (!isInternetConnected()) {
			showMessage(
					"Internet is not connected", 1);
		} else {
			startFirstSettings();

		}

	}

	/**
	 * exitCometChat appends this path to index.html as the returnCometChatUrl query value.
	 */
	String cometchatReturnUrl = "/members/home";
	
	/**
	 * Also rerun by dialogListener after the offline choice. execute() returns at once, and the
	 * task then does its work on a background thread.
	 */
	private void startFirstSettings() {
		
		new FirstSettings().execute("");
		content.hideLoader();

	}

	/**
	 * Called only from FirstSettings.onPostExecute, on the UI thread. It turns off the HTTP and
	 * app caches and saved passwords, and enables plugins and JavaScript before the first page
	 * load.
	 */
	@SuppressLint("NewApi")
	public void activateCwv() {

		// set cache
		((SystemWebView)appView.getView()).getSettings()
				.setCacheMode(WebSettings.LOAD_NO_CACHE);
		((SystemWebView)appView.getView()).getSettings().setAppCacheEnabled(false);
		((SystemWebView)appView.getView()).getSettings().setSavePassword(false);
		((SystemWebView)appView.getView()).getSettings().setPluginState(WebSettings.PluginState.ON);
		((SystemWebView)appView.getView()).getSettings().setJavaScriptEnabled(true);
		
		// The tag string is appended to the WebView's own agent and also kept in HeCore.userAgent,
		// so other code can send the same value.
		HeCore.userAgent = ((SystemWebView)appView.getView()).getSettings().getUserAgentString()
				+ "<HESEA>{\"wtf\":\"1\", \"platform\":\"Android\", \"v\":\"4.0.3\"}";
		((SystemWebView)appView.getView()).getSettings().setUserAgentString(HeCore.userAgent);

		// Registers the bridge before index.html loads, because a WebView exposes an added
		// JavaScript interface only to pages loaded after the call.
		HeCore.ma = this;
		((SystemWebView)appView.getView()).addJavascriptInterface(plugin, "NativeCore");

		String file = plugin.getFilesDir() + "/main.html";

		loadUrl("file:///android_asset/www/index.html");
		
		String message = "";
		
		// gcm() leaves registration_id empty when it never got an id, and in that case nothing is
		// stored.
		if (!GCMConfig.registration_id.equals("")){
			message = "javascript:localStorage.setItem('gcmRegId', '"+GCMConfig.registration_id+"');";
			loadUrl(message);
		}
		// The boolean is written as a bare JavaScript literal. localStorage keeps it as the string
		// "true" or "false".
		message = "javascript:localStorage.setItem('isTablet', " + GCMConfig.isTablet + ");";
		loadUrl(message);
		
		// uHref goes through escapeJs because it sits inside single-quoted string literals.
		// notificationOpened is reset to false for the new notification.
		if (isNotification && uHref != null){
			message = "javascript:localStorage.setItem('notificationOpened', false);localStorage.setItem('uHref', '"+escapeJs(uHref)+"');localStorage.setItem('isNotification', true);$.mobile.changePage('" + escapeJs(uHref) + "', {'reloadPage':true});";
			loadUrl(message);
		}
		
		// Probes for the Facebook app's package. NameNotFoundException means it is not installed,
		// and the result goes to the page as isFbInstalled.
		PackageManager pm = getPackageManager();
		boolean isFbInstalled = false;
		try {
		    pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
		    isFbInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isFbInstalled = false;
		}
		message = "javascript:localStorage.setItem('isFbInstalled', " + isFbInstalled + ");";
		loadUrl(message);
	}

	/**
	 * Runs on the FirstSettings background thread, so the sleeps do not block the UI. It makes at
	 * most three passes: a stored id ends the loop; otherwise it requests registration and waits 2
	 * s. Example: no id on pass 1 triggers a registration, the id is present on pass 2 and is
	 * stored. After three empty passes, about 6 s in, registration_id keeps its old value. An
	 * empty SENDER_ID skips everything.
	 */
	private void gcm() {
		GCMRegistrar.checkManifest(this);
		
		if (GCMConfig.SENDER_ID.length() > 0) {
			for (int i = 0; i< 3; i++){
				String reg_id = GCMRegistrar.getRegistrationId(this);
				if (!reg_id.equals("") ){
					GCMConfig.registration_id = reg_id;
					break;
				}			
				else{				
					GCMRegistrar.register(this, GCMConfig.SENDER_ID);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}				
				}	
			}
		}
	}

	/**
	 * Walks every reported network and records whether any Wi-Fi or mobile network says it is
	 * connected, comparing type names without regard to case.
	 */
	private boolean isInternetConnected() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    
	    	return true;

	}

	/**
	 * Only ever sets isTablet to false, in two cases: API levels below 13, where
	 * smallestScreenWidthDp does not exist, and screens whose smallest width is under 600 dp.
	 * Otherwise the existing value stays; a 360 dp phone gives false and an 800 dp tablet leaves
	 * it as it was.
	 */
	@SuppressLint("NewApi")
	private void detectTablet() {
		if (Build.VERSION.SDK_INT < 13) {
			GCMConfig.isTablet = false;
		} else if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
			GCMConfig.isTablet = false;
		}
	}

    /**
     * Order matters: super, then the Facebook helper, then the plugin callback, then the uploader
     * request codes. Code 1 is tested in its own if, while 11, 2 and 3 are one else-if chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, data);
        }

		Log.e(TAG, "FLAG onActivityResult REQUEST_CODE - " + requestCode);
		Log.e(TAG, "FLAG onActivityResult RESULT_CODE - " + resultCode);

		String target;

        // For request 1, an OK result without data shows an empty preview, and an OK result with
        // data only logs the URI. A cancel calls the uploader's deleteLast.
        if (requestCode == 1) {
        	if (resultCode == RESULT_OK) {
        		if (data == null)
        			uploader.showPreview(null);
        		else{
        			Log.e(TAG, "FLAG Photo uri: " + data.getData());
        		}
	        } else if (resultCode == RESULT_CANCELED) {	        	
	        	uploader.deleteLast();
	            Log.e(TAG, "FLAG Canceled");
	        }
        } 
        
        // Request 11 copies the picked image into the uploader's single target file. An
        // unresolvable path returns early, so no preview is shown.
        if (requestCode == 11) {
        	if (resultCode == RESULT_OK) {
        		if (data == null)
        			Log.i(TAG, "FLAG Intent is null a");
        		else{        			
                    Uri selectedImage = data.getData();
                    String path = getRealPathFromURI(selectedImage);
                    if (path == null) {
                        Log.i(TAG, "FLAG no file path for " + selectedImage);
                        return;
                    }
                                                            
        			// A failure in createNewFile is only logged; the copy is still attempted into
        			// the same path.
        			target = uploader.getTargetFile().getPath();
        			File f = new File(target);
        			try {
	                	f.createNewFile();
					} catch (IOException e1) {
						Log.e(TAG, "FLAG FLAG create - " + e1.getMessage());
					}
	                
	                GCMConfig.copyFile( new File(path), f);
	                
	                uploader.showPreview(Uri.parse(target));	                	                	            	                
        		}
	        }
        } else if (requestCode == 2) {
	        if (resultCode == RESULT_OK) {
                if (data == null)
        			Log.i(TAG, "Intent is null");
        		else{
                    Log.i(TAG, "Audio uri: " + data.getData());
                    Uri selectedImage = data.getData();
                    String path = getRealPathFromURI(selectedImage);
                    if (path == null) {
                        Log.i(TAG, "FLAG no file path for " + selectedImage);
                        return;
                    }
                    
        			// Audio keeps its source file name and is placed in the uploader's files
        			// folder by plain string concatenation, then previewed from that copy.
        			target = uploader.getPathForFiles() + GCMConfig.getFileNameFromRealPath(path);
        			Log.e(TAG, "FLAG audio result, target - " + target);
	                File f = new File(target);
	                try {
	                	f.createNewFile();
					} catch (IOException e1) {
						Log.e(TAG, "FLAG FLAG create - " + e1.getMessage());
					}
	                
	                GCMConfig.copyFile( new File(path), f);
	              
	                uploader.showPreview(Uri.parse(target));	                
        		}
	        } else if (resultCode == RESULT_CANCELED) {
	            Log.i(TAG, "Canceled");
	        }
        } else if (requestCode == 3) {
	        if (resultCode == RESULT_OK) {	            
        		if (data == null)
        			Log.i(TAG, "Intent is null");
        		else{
        			Uri selectedImage = data.getData();
                    String path = getRealPathFromURI(selectedImage);
                    if (path == null) {
                        Log.i(TAG, "FLAG no file path for " + selectedImage);
                        return;
                    }
                    
                    // Video follows the same copy-and-preview steps as audio, using the source
                    // file's name inside the uploader's folder.
                    target = uploader.getPathForFiles() + GCMConfig.getFileNameFromRealPath(path);
                    Log.e("flag ", "source " + path);
                    Log.e("flag ", "target " + target);
	                File f = new File(target);
	                try {
	                	f.createNewFile();
					} catch (IOException e1) {
						Log.e(TAG, "FLAG FLAG create - " + e1.getMessage());
					}
	                
	                GCMConfig.copyFile( new File(path), f);
	                
	                uploader.showPreview(Uri.parse(target));

	                Log.i(TAG, "Video uri: " + data.getData());
        		}
	        } else if (resultCode == RESULT_CANCELED) {
	            Log.i(TAG, "Canceled");
	        }
        }
    }
    
    /**
     * Asks the provider for the MediaStore DATA column and returns the first row's value.
     * managedQuery gives a cursor the activity manages, which is why it is not closed here.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // A provider may answer no cursor, no data column or no row (a cloud document): no path.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }
    
	/**
	 * Whitespace-only values are treated as empty. The ACTION_VIEW intent lets the system pick the
	 * app that handles the URI.
	 */
	public void openExternalUrl(){
		if (externalUrl.trim().length() > 0){
			Log.i("MainActivity", externalUrl);
			Uri url = Uri.parse(externalUrl);			
			Intent browser = new Intent(Intent.ACTION_VIEW);
			browser.setData(url);
			startActivity(browser);
		}		
	}

    /**
     * Needs two presses within 3 s to finish. Example: presses at 0 s and 2 s finish the activity,
     * but a second press at 4 s only shows the toast again. super is never called, so the default
     * Back behaviour never runs.
     */
    @Override
	public void onBackPressed() {
		if (exit) {
			finish(); // finish activity
		} else {
			Toast.makeText(this, "Press Back again to Exit.",
					Toast.LENGTH_SHORT).show();
			exit = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					exit = false;
				}
			}, 3 * 1000);

		}
    }
	
	@SuppressLint("NewApi")
	public void BackHack(){
		// Delegates to onBackPressed, so the same two-press rule applies.
		onBackPressed();
	}	
	
	public void openVimeo(){
		// Passes externalUrl as the "vimeo_url" extra, so the caller has to set that field first.
		Intent intent = new Intent(getApplicationContext(), VimeoActivity.class);
		intent.putExtra("vimeo_url", externalUrl);
		startActivity(intent);
	}
	
	public void openYouTube(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
	public void closeApplication(){
		finish();
	}
		
	public void postComment(String message){
		// The message is escaped because it lands inside a single-quoted JavaScript argument.
		String url = "javascript:Wall.events.postComment('" + escapeJs(message) + "');";
		loadUrl(url);
	}

	// escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		// A null input returns null, which string concatenation then turns into the text "null".
		if (value == null)
			return null;
		// Backslashes are doubled first so the backslashes added by later replacements are not
		// doubled again. '%' becomes \x25, which JavaScript reads back as '%', so no percent
		// escape reaches the javascript: URL. Example: it's 50% gives it\'s 50\x25.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("%", "\\x25");
	}
	
	public void showSplashScreen(){
		Log.i(TAG, "Show Splash");
		// The splash is shown by stretching it to fill its parent and hidden by shrinking it to 0
		// by 0. The view stays in the layout either way.
		FrameLayout spl = (FrameLayout)findViewById(R.id.splash);		
    	FrameLayout.LayoutParams fill_parent = 
    			new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    	spl.setLayoutParams(fill_parent);
	}
	
	public void hideSplashScreen(){
		Log.i(TAG, "Hide Splash");
		FrameLayout spl = (FrameLayout)findViewById(R.id.splash);
    	FrameLayout.LayoutParams minimize = 
    			new FrameLayout.LayoutParams(0, 0);
    	spl.setLayoutParams(minimize);
	}
	
    @Override
    public void onNewIntent(Intent intent) {
      Bundle extras = intent.getExtras();
      Object href = null;
      Object mess = null;
      // Both "href" and "message" must be present. Because the page is already loaded, the
      // navigation script runs at once instead of waiting for activateCwv. setIntent is not
      // called, so getIntent still returns the launch intent.
      if (extras != null) {
          href = extras.get("href");
          mess = extras.get("message");
      }      
      if (href != null && mess != null){
    	  isNotification = true;
    	  uHref = href.toString();
    	  Log.e("TEST", "TEST 4 uHref " + uHref);
    	  String message = "javascript:localStorage.setItem('notificationOpened', false);localStorage.setItem('uHref', '"+escapeJs(uHref)+"');localStorage.setItem('isNotification', true);$.mobile.changePage('" + escapeJs(uHref) + "', {'reloadPage':true});";
			loadUrl(message);
      }
	}    
    
	public void createDashboard(){
		Log.e(TAG, "FLAG createDashboard " + theme);
		// Uses whatever dashboardString and theme were last set, so setTheme must run before this
		// call.
		dash.create(dashboardString, theme);
	}
	
    public void resizeDasboard(){
    }
    
	public void setDashboardHeader(HashMap<String,Long> header) {
		// clone() gives a shallow copy: later changes to the caller's map do not reach the stored
		// one, but the Long values are shared. A null argument throws.
		dashboardHeader = (HashMap<String, Long>) header.clone();
		dash.updateHeader(dashboardHeader);
	} 	
	
	public void setDashboardItems(ArrayList<DashboardItem> items) {
		// Shallow copy, like setDashboardHeader; setDividers below works the same way.
		dashboardItems = (ArrayList<DashboardItem>) items.clone();
	}  
	
	public void setDividers(ArrayList<Integer> items) {
		dividers = (ArrayList<Integer>) items.clone();
	}
	
    public void setTheme(String _theme){
    	theme = _theme;
    }
    
	public void searchOnSite(String search_string){
		// The content panel slides in before navigation. reloadPage false lets jQuery Mobile reuse
		// a cached search page.
		content.slideIn();
		String href = "http://demo.webapp.example/search?search=" + escapeJs(search_string) + "&format=json&REQUEST_TYPE=xmlhttprequest";
		String message = "javascript:$.mobile.changePage('" + href + "', {'reloadPage':false});";
		loadUrl(message);
	}	
    
    public void exitCometChat(){
		content.showLoader();
		Log.e("WTF", "WTF exitCometChat - " + cometchatReturnUrl);
		// Reloads index.html with the return path as a query parameter, then restores the standard
		// header and clears HeCore.cometchatOnAir.
		loadUrl("file:///android_asset/www/index.html?returnCometChatUrl=" + cometchatReturnUrl);
    	content.header.toStandart();
    	HeCore.cometchatOnAir = false;
    }
	
	public SystemWebView getView(){
		return (SystemWebView) appView.getView();
	}
	
    /**
     * Every "javascript:" call in this class goes through here. A missing view is created on
     * demand, and loadUrlIntoView is called with true as its second argument.
     */
    @Override
    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }

        this.keepRunning = this.preferences.getBoolean("KeepRunning", true);

        appView.loadUrlIntoView(url, true);
    }
    
	public String manageItemActions = "";
	
    /**
     * Replaces Cordova's own init so the web view is placed inside this activity's layout. init()
     * on the view runs only once, and mainCwv keeps the same view as appView.
     */
    @Override
    protected void init() {

        appView = makeWebView();
        mainCwv = appView;
        createViews();
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        cordovaInterface.onCordovaInit(appView.getPluginManager());

        // Wire the hardware volume controls to control media if desired.
        String volumePref = preferences.getString("DefaultVolumeStream", "");
        // The preference value is lower-cased with Locale.ENGLISH, so "Media" also routes the
        // volume keys to the music stream.
        if ("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }
    /**
     * Gives the web view a fixed id of 100 and makes it fill its parent. It then re-inflates
     * activity_main and adds the view to cwv_wrapper, so the views that existed before this call
     * are no longer on screen.
     */
    protected void createViews() {
        appView.getView().setId(100);
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
    	setContentView(R.layout.activity_main);
    	main_wrapper = (LinearLayout) findViewById(R.id.cwv_wrapper);
    	main_wrapper.addView(appView.getView());
    	
        // The background colour changes only when the preference exists; the Color.BLACK default
        // is never used otherwise.
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            // Background of activity:
            appView.getView().setBackgroundColor(backgroundColor);
        }

        appView.getView().requestFocusFromTouch();
    }    
    
	/**
	 * headMenu entries are JSON objects holding a "label" and an "attrs" object with an "href".
	 * Example: [{"label":"Home","attrs":{"href":"/home"}}] shows one item, and tapping it loads
	 * /home with reloadPage true. A null or empty menu shows nothing.
	 */
	public void showHeadMenu(){
		
		if (headMenu == null || headMenu.size() <= 0)
			return;
		
		CharSequence[] data;
		
		data = new String[headMenu.size()];
		
		for (int i = 0; i < headMenu.size(); i++){
			data[i] = (String) ((JSONObject)headMenu.get(i)).get("label");
		}
		
		LayoutInflater mInflater = getLayoutInflater();
		View v = mInflater.inflate(R.layout.header_menu, null);
		ListView menuList = (ListView) v.findViewById(R.id.header_menu_list);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setItems(data, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Any missing key or wrong type while reading the href is caught and logged,
					// and the tap then does nothing.
					String href = (String) ((JSONObject)((JSONObject)headMenu.get(which)).get("attrs")).get("href");
					if (href != null){
						String message = "javascript:$.mobile.changePage('" + href + "', {'reloadPage':true})";
						loadUrl(message);			
					}
				} catch (Exception e){					
					Log.e("MainActivity", "FLAG headMenuparseException - " + e.getMessage());
				}					
			}
		});
		AlertDialog dialog;
		try {
			dialog = builder.create();
			dialog.show();			
		} catch (Exception e) {
			Log.e("MainActivity", "FLAG headMenuparseException - " + e.getMessage());
		}
	}

	/**
	 * Filled in step with each other by showCoverDialog and read by position through CoverAdapter
	 * and coverClickListener.
	 */
	ArrayList<String> coverTitles;
	ArrayList<String> coverHrefs;
	ArrayList<String> coverIcons;
	
	String[] coverActions;
	String[] coverActionsHrefs;
	
	/**
	 * Each row shows an icon glyph in the custom font named by R.string.font_name beside its
	 * label. getView reads icons and actions at the same position, so the lists must have equal
	 * length, and showCoverDialog keeps them that way. Every row is freshly inflated and every id
	 * is 0.
	 */
	public class CoverAdapter extends BaseAdapter {
		
		Typeface itemFont = Typeface.createFromAsset(
				getApplicationContext().getAssets(), getApplicationContext().getString(R.string.font_name));

		ArrayList<String> actions;
		ArrayList<String> hrefs;
		ArrayList<String> icons;

		public CoverAdapter(ArrayList<String> actions, ArrayList<String> hrefs,
				ArrayList<String> icons) {
			this.actions = actions;
			this.hrefs = hrefs;
			this.icons = icons;
		}

		@Override
		public int getCount() {
			return actions != null ? actions.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (actions != null && position < actions.size() && position >= 0) ? actions
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
						
			View view = View.inflate(getApplicationContext(),
					R.layout.cover_adapter_item, null);
			
			((TextView) view.findViewById(R.id.cover_adapter_item_icon)).setTypeface(itemFont);
			((TextView) view.findViewById(R.id.cover_adapter_item_icon)).setText(icons.get(position));
			((TextView) view.findViewById(R.id.cover_adapter_item_text)).setText(actions.get(position));

			return view;
		}
	}	
   
	public void showCoverDialog(){
		// The lists are reset before the null check, so with no timelineCover they stay empty and
		// no dialog opens.
		coverTitles = new ArrayList<String>();
		coverHrefs = new ArrayList<String>();
		coverIcons = new ArrayList<String>();
		
		if (timelineCover == null)
			return;
		
		// Up to three entries are added in the fixed order choose, upload, remove, each only when
		// its action key exists. The label comes from the matching "Lang" key or an English
		// default. Example: {"upload":"/u","remove":"/r"} gives "Upload Photo..." at 0 and "Remove
		// Photo..." at 1.
		String tmpAction = (String) timelineCover.get("choose");
		
		if (tmpAction != null) {
			String lang = (String) timelineCover.get("chooseLang");
			if (lang == null)
				lang = "Choose from Photos...";
			
			coverTitles.add(lang);
			coverHrefs.add(tmpAction);
			coverIcons.add(MainActivity.this.getResources().getString(
					R.string.icon_cover_choose));
		}

		tmpAction = (String) timelineCover.get("upload");
		if (tmpAction != null) {
			String lang = (String) timelineCover.get("uploadLang");
			if (lang == null)
				lang = "Upload Photo...";
			coverTitles.add(lang);
			coverHrefs.add(tmpAction);
			coverIcons.add(MainActivity.this.getResources().getString(
					R.string.icon_cover_upload));
		}

		tmpAction = (String) timelineCover.get("remove");
		if (tmpAction != null) {
			String lang = (String) timelineCover.get("removeLang");
			if (lang == null)
				lang = "Remove Photo...";
			coverTitles.add(lang);
			coverHrefs.add(tmpAction);
			coverIcons.add(MainActivity.this.getResources().getString(
					R.string.icon_cover_remove));
		}
		
		// showDialog builds dialog 1 from coverActions only the first time. Later calls reuse that
		// dialog, and onPrepareDialog swaps in a new CoverAdapter so the current lists appear.
		if (coverTitles.size() > 0) {
			coverActions = new String[coverTitles.size()];
			for (int i = 0; i < coverTitles.size(); i++)
				coverActions[i] = coverTitles.get(i);
			showDialog(1);
		}
	}
	
	/**
	 * -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Negative sets isOffline,
	 * which lets onPostExecute load the page even when the site did not answer, and then reruns
	 * the settings task.
	 */
	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.i(TAG, "FLAG dialog which " + which);
			if (which == -1){
				finish();
				Log.i(TAG, "FLAG 1");
			}
			if (which == -2){
				Log.i(TAG, "FLAG 2");
				isOffline = true;
				startFirstSettings();
			}						
				
		}		
	};
	
	public boolean isOffline = false;
	
    private void showMessage(String message, int code) {
        // The only button is the exit button wired to dialogListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                MainActivity.this);
        builder.setMessage(message)
                .setTitle("Connection Problems Msg");
        
        builder.setPositiveButton(R.string.exit_app, dialogListener);
        
        AlertDialog dialog = builder.create();

        dialog.show();
        
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		// Runs once per id, so the arrays captured here are those at first show; onPrepareDialog
		// refreshes the list contents afterwards.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		switch (id) {
		case 1:
			adb.setItems(coverActions, coverClickListener);
			break;
		case 2:
			adb.setItems(manageActions, manageItemClick);
			break;
		case 3:
			adb.setItems(manageActions, manageItemClick);
			break;
		}
		return adb.create();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		AlertDialog aDialog = (AlertDialog) dialog;
		ListView lV = aDialog.getListView();
		switch (id) {
		case 1:
			CoverAdapter cAdapter = new CoverAdapter(coverTitles, coverHrefs, coverIcons);
			lV.setAdapter(cAdapter);
			cAdapter.notifyDataSetChanged();
			break;
		
		case 2:
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.langs_listitem, R.id.langs_item_title,
					manageActions);
			adapter.setDropDownViewResource(R.layout.langs_listitem);
			lV.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    // Open fetches the profile. Closed hides the page's loading message and logs the exception
	    // message, which the callback keeps non-null. Other states are ignored.
	    if (state.isOpened()) {
	        Log.i("MainActivity", "fb session succes");
	        makeMeRequest(session);
	    } else if (state.isClosed()) {
	    	loadUrl("javascript:$.mobile.hidePageLoadingMsg();");
	    	Log.i("MainActivity", "fb " + exception.getMessage());
	        Log.i("MainActivity", "fb session fails");            
	    }
	}
	
	/**
	 * Runs asynchronously and acts only if the session is still the active one when the reply
	 * arrives. The user data is sent to the page as JSON through core.facebook.setData followed by
	 * login.
	 */
	private void makeMeRequest(final Session session) {
	        // Make an API call to get user data and define a 
	        // new callback to handle the response.
	        Request request = Request.newMeRequest(session, 
	                new Request.GraphUserCallback() {
	            @Override
	            public void onCompleted(GraphUser user,
	                    Response response) {
	                // Only handle the response for the currently active session
	                if (session == Session.getActiveSession()) {

						Log.d("WTF", "WTF USER " + user);

						if (user != null) {
							
							Log.i("MainActivity", "FLAG before ok");
							
							JSONObject userInfo = new JSONObject();
							// Without an email (none, or not granted) there is no username.
							String email = (String) user.getProperty("email");
							// username is the text before the first '@' of the email address.
							String username = email == null ? null : email.split("@")[0];
							userInfo.put("format", "json");
							userInfo.put("access_token",
									session.getAccessToken());
							userInfo.put("id", user.getId());
							userInfo.put("first_name", user.getFirstName());
							userInfo.put("last_name", user.getLastName());
							userInfo.put("username", username);
							userInfo.put("name", user.getName());
							userInfo.put("birthday", user.getBirthday());
							userInfo.put("locale", user.getProperty("locale"));
							userInfo.put("email", user.getProperty("email"));
							userInfo.put("gender", user.getProperty("gender"));
							userInfo.put("timezone",
									user.getProperty("timezone"));

							// The JSON is escaped because it contains quotes and sits inside a
							// single-quoted argument.
							String message = "javascript:core.facebook.setData('"
									+ escapeJs(userInfo.toString())
									+ "');core.facebook.login();";
							loadUrl(message);
							Log.i("MainActivity", "FLAG after ok");
						}
	                }
	                // An error is only logged. With a null user nothing is sent to the page.
	                if (response.getError() != null) {
	                	Log.i("MainActivity", "users is null");
	                }
	            }
	        });
	        
	        Bundle parameters = new Bundle();
		      parameters.putString("fields", "id,name,email,birthday,first_name,gender,is_shared_login,last_name,link,about");
		      
		      request.setParameters(parameters);
		      request.executeAsync();
	    }
	
    /**
     * Ignores every state change until facebookLogin sets needFacebookLogin. A missing exception
     * is replaced with an empty one so onSessionStateChange can read its message.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	
        	if (needFacebookLogin == true){
        		if (session == null)
            		Log.i("MainActivity", "FALG no session");
            	
            	if (state == null)
            		Log.i("MainActivity", "FALG no state");
            	
            	if (exception == null){
            		Log.i("MainActivity", "FALG no exception");
            		exception = new Exception();
            	}        		
        		onSessionStateChange(session, state, exception);
        	}
        }
    };
    
	/**
	 * A session that exists but is neither opened nor closed is opened for read with basic_info,
	 * email and user_birthday. Any other case builds a new session that asks only for email.
	 */
	public void facebookLogin(){
		Session session = Session.getActiveSession();
		needFacebookLogin = true;
		
	    List<String> permissions = new ArrayList<String>();
	    permissions.add("email");	    
	    if (session != null && !session.isOpened() && !session.isClosed()) {
	    	Log.i(TAG, "FLAG main facebookLogin 1");
            session.openForRead(new Session.OpenRequest(this)
            .setPermissions(Arrays.asList("basic_info", "email", "user_birthday"))
            .setCallback(callback));
	    } else {
	    	Log.i(TAG, "FLAG main facebookLogin 2");
	        openActiveSession(this, true, callback, permissions);	        
	    }
	    
	}
	
    /**
     * Builds a fresh session and opens it when a cached token was loaded or login UI is allowed;
     * otherwise it returns null. facebookLogin passes true, so that call always opens.
     */
    private static Session openActiveSession(Context context, boolean allowLoginUI, Session.StatusCallback callback, List<String> permissions) {	    
	    Session.OpenRequest openRequest = new Session.OpenRequest((Activity)context).setPermissions(permissions).setCallback(callback);
	    Session session = new Session.Builder(context).build();
	    if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
	        Session.setActiveSession(session);
	        session.openForRead(openRequest);
	        return session;
	    }
	    return null;
	}
    
    public void twitterLogin(boolean login){
    	Log.i("MainActivity", "FLAG twitterLogin 1");
    	
    	// true uses the app's key and secret resources. false uses the wall key and secret only
    	// when both are set, and otherwise leaves the earlier TwitterHelper setup as it was.
    	if (login)    	
    		TwitterHelper.initialize(this.getString(R.string.twitter_key), this.getString(R.string.twitter_secret));
    	else
    	if (wallTwKey != null && wallTwSecret != null)
    		TwitterHelper.initialize(wallTwKey, wallTwSecret);
    	
    	TwitterHelper.logIntoTwitter(this, new TwitterLoginCallback() {

			@Override
			public void onLoginSuccess() {
				Log.i("MainActivity", "FLAG onLoginSuccess");						
				
				JSONObject userInfo = new JSONObject();
				userInfo.put("format", "json");
				
				// Reads the stored token from the "twitter_oauth" preferences. Missing values
				// become 0 or an empty string.
				SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences("twitter_oauth", 0);
				userInfo.put("user_id", mSharedPreferences.getLong("user_id", 0));
				userInfo.put("oauth_token", mSharedPreferences.getString("oauth_token", ""));
				userInfo.put("oauth_token_secret", mSharedPreferences.getString("oauth_token_secret", ""));
				
				Log.d("WTF","WTF USER INFO user_id " + userInfo.get("user_id"));
				String message = "javascript:core.twitter.setData('" + userInfo.toString() + "');core.twitter.login();";
				loadUrl(message);
			}

			@Override
			public void onLoginFailed(Exception e) {
				Log.i("MainActivity", "FLAG onLoginFailed");
			}    		
    	});
    }

	DialogInterface.OnClickListener manageItemClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
				// Both arrays are read at tap time, so they reflect the latest showItemMangeDialog
				// call.
				String href = manageActionsHrefs[which];
				// An entry without a '+' has no href, and its tap opens nothing.
				if (href == null)
					return;
				String message = "javascript:$.mobile.changePage('" + href + "');";
				loadUrl(message);
		}
	};	
	
	String[] manageActions = {};
	String[] manageActionsHrefs = {};
	
	/**
	 * Parses manageItemActions as "label+href" entries joined by ';'. Example: "Edit+/e;Delete+/d"
	 * gives labels Edit and Delete with hrefs /e and /d. A blank string returns without showing a
	 * dialog.
	 */
	public void showItemMangeDialog(){
		
		if (manageItemActions.trim().length() > 0){			
			
			String[] lines = manageItemActions.split(";");
			if (lines != null && lines.length > 0){
				manageActions = new String[lines.length];
				manageActionsHrefs = new String[lines.length];
				
				for (int i = 0; i < lines.length; i++){
					try {
						// The '+' is escaped because split takes a regex. For an entry with no
						// '+', line[1] throws, the exception is swallowed, and the label set just
						// before stays.
						String[] line = lines[i].split("\\+");
						manageActions[i] = line[0];
						manageActionsHrefs[i] = line[1];
					} catch(Exception e){
						
					}
				}
			} else
				return;
		}
		else
			return;
	    
			showDialog(2);	    
	}

	public String wallTwKey = null;
	public String wallTwSecret = null;
	
	/**
	 * All of its work runs in doInBackground, which always returns false. onPostExecute decides
	 * from siteAvailable and isOffline instead of from the result.
	 */
	class FirstSettings extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			
			// The loader is a view, so showing it is posted to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {					
					content.loader.show();					
				}
				
			});
			
			sPref = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor ed = sPref.edit();
			// Activity-private preferences. The first run reports revision 1.
			int app_files_revision = sPref.getInt("app_files_revision", 1);	

			String resp = "";
			 			
			checkSite();
					
		   // sets up parameters
			HttpParams httpParams = new BasicHttpParams();
			// Only the connect timeout is set, to 10 s. Any exception during the request is logged
			// and leaves resp empty, which marks the site unavailable.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10*1000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response;
			
			try {
				 
				// The stored revision is sent as a query parameter with the request.
				String url = "https://demo.webapp.example/appmanager/phonegap/update?format=json&platform=android&revision="+app_files_revision;
				HttpPost httpPost = new HttpPost(url);
				httpPost.setParams(httpParams);
				httpPost.setHeader("User-Agent", "<HESEA>{\"wtf\":\"2\",\"platform\":\"Android\", \"v\":\"4.0.3\"}");
				httpPost.setHeader("Content-Type", "application/json");
				response = httpClient.execute(httpPost);
				// Lines are joined with no separators between them.
				if (response != null){		
					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));		
					String tmpLine = "";
					while ((tmpLine = in.readLine()) != null) {
						resp += tmpLine;
					}		
					in.close();
				}					
			} catch (Exception e) {
				Log.i(TAG, "FLAG err " + e.toString());
			}
			// Shuts down the client's connection manager once the body has been read or the
			// request has failed.
			httpClient.getConnectionManager().shutdown();
			
			if (resp.length() > 0){
				// Removes the literal two-character escapes \r\n in the text, not real line
				// breaks.
				resp = resp.replaceAll("\\\\r\\\\n", "");
				
				settings = new Settings(resp);
				
				String templates = settings.getTemplates();
				if (templates != null){
					plugin.saveTemplates(templates);
				}
				
				// gcm() runs on this thread and can block it for about 6 s.
				String gcm_key = settings.getPushKey();
				if (gcm_key != null){
					GCMConfig.SENDER_ID = gcm_key;
					gcm();
				}								
				// After new files are applied from the full response, the new revision is
				// committed so the next launch reports it.
				if (settings.processFiles()){
					Log.i(TAG, "FLAG save process files");
					plugin.updateFiles("https://demo.webapp.example/application/modules/Appmanager/externals/android-www/", resp);			
					ed.putInt("app_files_revision", settings.getRevision());	
					ed.commit();
				}
			
			} else {
				siteAvailable = false;				
			}	
			
			int app_version_code = 0;
			try {
				app_version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Log.i(TAG, "FLAG app_version_code error " + e.getMessage());
			}
			
			// Bundled files are copied on the first run (stored 0), after an upgrade, or when
			// assets are missing. Example: stored 5 and installed 6 copies files and stores 6. The
			// version is saved before the copy starts.
			int app_version = sPref.getInt("app_version", 0);
			
			if (app_version == 0 || app_version < app_version_code || !plugin.isAssetsExists()){
				Log.i(TAG, "FLAG start copy files to device");
				ed.putInt("app_version", app_version_code);	
				ed.commit();
				
				plugin.copyFiles();
				Log.i(TAG, "FLAG end copy files to device");
			}
			return false;
		}				
		
		/**
		 * Sets HttpsURLConnection's process-wide default hostname verifier to the
		 * browser-compatible verifier.
		 */
		protected void checkSite() {
			final HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			DefaultHttpClient base = new DefaultHttpClient();

			SchemeRegistry registry = new SchemeRegistry();
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			registry.register(new Scheme("https", socketFactory, 443));
			SingleClientConnManager mgr = new SingleClientConnManager(base.getParams(), registry);
			DefaultHttpClient http = new DefaultHttpClient(mgr, base.getParams());
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {			
			super.onProgressUpdate(values);
		}
				
		@Override
		protected void onPostExecute(Boolean result) {	
			super.onPostExecute(result);			
			
			if (siteAvailable || isOffline)
				activateCwv();
			else{
				showMessage(getResources().getString(R.string.not_available), 2);
			}							
		}
	}	
}
