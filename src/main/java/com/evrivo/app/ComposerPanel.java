/*
 * Shows a row of composer buttons (status, check-in, photo, link, video, question) and turns a tap
 * into JavaScript that opens the page's post form of that type. The constructors load the font and
 * an icon table from resources, then build the buttons from composersList, where only status
 * starts enabled; updateControls later switches more entries on and rebuilds the row. onClick
 * needs the activity set by init or setActivity, and show expects the parent to be a Content whose
 * web view receives the script. show also asks ComposerSettings for a download while its lists are
 * still empty.
 */
package com.evrivo.app;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

import org.json.simple.JSONArray;

public class ComposerPanel extends LinearLayout implements View.OnClickListener{
	
	String TAG = "ComposerPanel";
	Button status; 
	Button checkin; 
	Button photo; 
	Button link; 
	Button video; 
	Button hequestion;
	
	
	/**
	 * Maps each composer key to whether its button is added; the keys match the button tags
	 * without the _btn suffix.
	 */
	Hashtable<String, Boolean> composersList;
	
	/**
	 * Button label text keyed by composer name, filled by index from two parallel resource arrays.
	 */
	Hashtable<String, String> system_icons;
	
	Typeface font;
	
	int buttonWidth = 10;
	ViewGroup content;
	String actions_href = "";
	
	public String title = "";

	public String actionsType = "";
	public String actionsHref = "";
	
	private boolean mode = false;

	public boolean showComposer;
	public boolean showActions;

	MainActivity activity;
	TextView d;

	public  ComposerPanel(Context c){
		super(c);
		initLayout();
	}

	public  ComposerPanel(Context c, AttributeSet attrs){
		super(c, attrs);		
		initLayout();
	}

	/**
	 * Builds the icon table and the default composer set, then the buttons. Both constructors call
	 * it, so it runs before init or setActivity and must not touch activity.
	 */
	public void initLayout(){	
		
		font = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_name));
	
		system_icons = new Hashtable<String, String>();
		String [] keys = getContext().getResources().getStringArray(R.array.cpanel_icons_keys);
		String [] values = getContext().getResources().getStringArray(R.array.cpanel_icons_values);
			
		// Pairs keys[i] with values[i]; the values array must be at least as long as the keys
		// array, or this throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keys.length; i++){
			system_icons.put(keys[i], values[i]);
		}

		composersList = new Hashtable<String, Boolean>();
		
		// Only status is enabled at start; the others appear once updateControls names them.
		composersList.put("status", true);
		composersList.put("checkin", false);
		composersList.put("photo", false);
		composersList.put("link", false);
		composersList.put("video", false);
		composersList.put("hequestion", false);
		
		createControls();
	}

	public void init(MainActivity ma){
		this.activity = ma;
	}

	public void update() {
		setBackgroundColor(activity.getResources().getColor(activity.themes.getThemeHeader(activity.theme)));
	}
	

	/**
	 * Only switches entries on: names in the array become true, names not in it keep their value,
	 * and unknown names are ignored, so ["photo", "poll"] adds the photo button and changes
	 * nothing else. A null or empty array leaves the row untouched; otherwise every view is
	 * removed and the row is rebuilt.
	 */
	public void updateControls(JSONArray composers){

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		
		lparams.weight = 1;
		
		if (composers!=null && composers.size() > 0){
			
			for (int i = 0; i < composers.size() ; i++){

				String tmpComposer = (String)composers.get(i);
				
				if (composersList.containsKey(tmpComposer)){
					composersList.put(tmpComposer,true); 
				}
			}
			
			removeAllViews();
			createControls();
		}
	}
	
	/**
	 * Inflates all six buttons on each call, then adds only the enabled ones in a fixed order, so
	 * the row always starts with status and ends with the question button.
	 */
	private void createControls(){
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		
		// All buttons share this one LayoutParams with weight 1, so the added buttons split the
		// row width equally; with three buttons, each gets a third.
		lparams.weight = 1;
		
		this.status = (Button) Header.inflate(getContext(),R.layout.cpanel_button, null);
        this.status.setText(system_icons.get("status"));
        this.status.setLayoutParams(lparams);
        this.status.setTypeface(font);
        this.status.setTag("status_btn");
        this.status.setOnClickListener(this);
        
        this.checkin = (Button) Header.inflate(getContext(),R.layout.cpanel_button, null);
        this.checkin.setText(system_icons.get("checkin"));
        this.checkin.setLayoutParams(lparams);
        this.checkin.setTypeface(font);
        this.checkin.setTag("checkin_btn");
        this.checkin.setOnClickListener(this);
        
        this.photo = (Button) Header.inflate(getContext(),R.layout.cpanel_button, null);
        this.photo.setText(system_icons.get("photo"));
        this.photo.setLayoutParams(lparams);
        this.photo.setTypeface(font);
        this.photo.setTag("photo_btn");
        this.photo.setOnClickListener(this);

        this.link = (Button) Header.inflate(getContext(),R.layout.cpanel_button, null);
        this.link.setText(system_icons.get("link"));
        this.link.setLayoutParams(lparams);
        this.link.setTypeface(font);
        this.link.setTag("link_btn");
        this.link.setOnClickListener(this);
        
        this.video = (Button) Header.inflate(getContext(),R.layout.cpanel_button, null);
        this.video.setText(system_icons.get("video"));
        this.video.setLayoutParams(lparams);
        this.video.setTypeface(font);
        this.video.setTag("video_btn");
        this.video.setOnClickListener(this);
        
        this.hequestion = (Button) Header.inflate(getContext(),R.layout.cpanel_button, null);
        // The question button reads its label from the icon key question, while its composer key
        // and tag use hequestion.
        this.hequestion.setText(system_icons.get("question"));
        this.hequestion.setLayoutParams(lparams);
        this.hequestion.setTypeface(font);
        this.hequestion.setTag("hequestion_btn");
        this.hequestion.setOnClickListener(this);
		 
        if (composersList.containsKey("status")){
	        if (composersList.get("status")){
	        	addView(this.status);
	        }
        }
        
        if (composersList.containsKey("checkin")){
	        if (composersList.get("checkin")){
	        	addView(this.checkin);		
	        }
        }
        
        if (composersList.containsKey("photo")){
	        if (composersList.get("photo")){
	        	addView(this.photo);		
	        }
        }
        
        if (composersList.containsKey("link")){
	        if (composersList.get("link")){
	        	addView(this.link);
	        }
        }
        
        if (composersList.containsKey("video")){
	        if (composersList.get("video")){
	        	addView(this.video);		
	        }
        }
        
        if (composersList.containsKey("hequestion")){
	        if (composersList.get("hequestion")){
	        	addView(this.hequestion);			
	        }
        }

	}

	@Override
	public void onClick(View v) {
		
		String tag = (String)v.getTag();

		if (tag!=null){				

			String url = "";
			
			// For actions_btn, a plus type reloads actionsHref as a page and any other type opens
			// it in the menu dialog; the tap then still runs the code below with type left as
			// "null".
			if (tag.equals("actions_btn")){

				if (actionsType.equals("plus")){
					url = "javascript:$.mobile.changePage('"+ this.actionsHref +"', {'reloadPage':true});";
				}
				else{
					url = "javascript:core.openMenuDialog('"+ this.actionsHref +"');";
				}

				((Content)getParent()).cwv.loadUrl(url);
			}

			// Holds the string sent to showPostForm; it stays "null" for any tag that none of the
			// checks below match.
			String type = "null";
			
			Composer.ComposerPlugin cPlugin = Composer.ComposerPlugin.Status; 
			
			if (tag.equals("status_btn")){
				
				type = "status";
				
				this.tmpType = type;
				
				cPlugin = Composer.ComposerPlugin.Status; 
			}
			
			if (tag.equals("checkin_btn")){
				
				type = "checkin";
				
				this.tmpType = type;
				
				cPlugin = Composer.ComposerPlugin.Checkin;
			}
			
			if (tag.equals("photo_btn")){
				
				type = "photo";
				
				this.tmpType = type;
				
				cPlugin = Composer.ComposerPlugin.Photo;				
			}
			
			if (tag.equals("link_btn")){
				
				type = "link";
				
				this.tmpType = type;
				
				cPlugin = Composer.ComposerPlugin.Link;				
			}
			
			if (tag.equals("video_btn")){
				
				type = "video";
				
				this.tmpType = type;
				
				cPlugin = Composer.ComposerPlugin.Video;				
			}

			if (tag.equals("hequestion_btn")){
				
				type = "hequestion";
				
				this.tmpType = type;
				
				cPlugin = Composer.ComposerPlugin.Question;				
			}
			
			// Opens the page's composer panel and the post form for the chosen type, e.g.
			// showPostForm('null', 'photo') for the photo button.
			url = "javascript:Wall.events.showComposerPanel(); Wall.events.form.showPostForm('null', '"+ type +"');";
			
			// The first tap sets isJsComposer, which also makes Content.slideIn and slideOut
			// return at once, then switches the header and hides the screen overlay; later taps
			// only send the script.
			if (activity.content.isJsComposer){
				
				activity.content.cwv.loadUrl(url);						
			}
			else{
				
				activity.content.isJsComposer = true;
				activity.content.cwv.loadUrl(url);			
				activity.content.header.mode = false;
				activity.content.header.switchHeader();
				activity.content.hideScreen();
				
			}
		}
	}

	public String tmpType = "";
	
	public void setActivity(MainActivity ma) {
		this.activity = ma;		
	}

	public void show() {
		
		// Reaches the web view through the parent cast to Content, which throws ClassCastException
		// if the panel sits inside any other view type.
		String url = "javascript:Wall.events.showComposerPanel();";
		((Content)getParent()).cwv.loadUrl(url);
			
		setVisibility(VISIBLE);
		
		updateComposerSettings();
	}

	public void hide() {
		
		
		setVisibility(GONE);		
	}


	/**
	 * Starts a download only when ComposerSettings reports any of its lists empty; once all three
	 * hold entries, this does nothing.
	 */
	public void updateComposerSettings(){
		
		ComposerSettings settings = ComposerSettings.getInstance(getContext());
		
		if (!settings.correct()){
			settings.update();
		}
		
	}
	
	
}
