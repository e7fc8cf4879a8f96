/*
 * A sliding panel with a text field that sends the typed message into the web page as a JavaScript
 * call. The constructors inflate the layout and set sizes. setActivity must run before any show or
 * slide call, because it binds the MainActivity, builds the animations, wires the buttons and
 * fetches the web view that the slide methods use. showModalWindow rewrites the captions for the
 * current type and raises the keyboard. The action button sends a non-blank message, then hides
 * the panel and clears the field. slide moves the panel between two x offsets and flips expanded
 * each time.
 */
package com.evrivo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.apache.cordova.engine.SystemWebView;

public class ModalWindow extends FrameLayout implements OnClickListener {

	String TAG = "Content";
	/**
	 * type picks the mode: 1 posts a comment and 2 shares content. Any other value keeps the
	 * layout's captions, and action then sends nothing, though it still hides the window.
	 */
	int menuSize = 200, startPosition = 65, slideDuration = 100, fieldHeight = 150, type = 1;
	String params;
	boolean wide = true;
	MainActivity act;
	ViewGroup content;
	Header header;
	SystemWebView cwv;
	private TranslateAnimation slideLeftAnim;
	private TranslateAnimation slideRightAnim;
	/**
	 * One shared params object whose margins slideIn and slideOut change in place; it is applied
	 * only on devices below API 12 and in the phone branch of initSizes.
	 */
	private FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT);
	/**
	 * This flag is flipped rather than set, so it matches the panel's position only while slideIn
	 * and slideOut alternate, as slide ensures.
	 */
	boolean expanded = false;
	Button screen;
	Loader loader; 

	public ModalWindow(Context context) {
		super(context);
		init();
	}

	public ModalWindow(Context context, AttributeSet set) {
		super(context, set);
		init();
	}

	@SuppressLint("NewApi")
	public void initAnimation() {
		// Sets the duration on the view's property animator, which the later animate().x calls in
		// slideIn and slideOut reuse.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
			animate().setDuration(slideDuration);

		// Both translations span menuSize as set by initSizes, and fillAfter keeps the view at the
		// end offset.
		slideRightAnim = new TranslateAnimation(0, menuSize, 0, 0);
		slideRightAnim.setDuration(slideDuration);
		slideRightAnim.setFillAfter(true);

		slideLeftAnim = new TranslateAnimation(menuSize, 0, 0, 0);
		slideLeftAnim.setDuration(slideDuration);
		slideLeftAnim.setFillAfter(true);
	}

	public void setActivity(Activity activity) {
		// The cast throws ClassCastException for any other Activity; act must be set before
		// initEvents, which reads act.getView().
		this.act = (MainActivity) activity;
		initAnimation();
		initEvents();
	}

	public void init() {
		initSizes();
		FrameLayout content = (FrameLayout) inflate(this.getContext(), R.layout.modal_window, null);
		this.addView(content);
	}

	/**
	 * Tablets use a 200 offset and start at 65, so slideOut moves x to 265 and slideIn returns it
	 * to 65. Phones use 265 and 0, giving all-zero margins here.
	 */
	public void initSizes() {
		slideDuration = 100;

		if (GCMConfig.isTablet) {
			menuSize = 200;			
			startPosition = 65;
		} else {
			menuSize = 265;
			startPosition = 0;
			lParams.setMargins(startPosition, 0, -startPosition, 0);
			setLayoutParams(lParams);					
		}
	}

	public void initEvents(){
		findViewById(R.id.modalWindowCancel).setOnClickListener(this);
		findViewById(R.id.modalWindowAction).setOnClickListener(this);
		findViewById(R.id.modalWindowScreen).setOnClickListener(this);
		// The captions are rewritten on every initEvents, so a change of type shows on the next
		// showModalWindow.
		if (type == 1) {
			((Button) findViewById(R.id.modalWindowAction)).setText("Post");
			((TextView) findViewById(R.id.modalWindowCaption)).setText("Comment");
		}

		if (type == 2){
			((Button) findViewById(R.id.modalWindowAction)).setText("Share");
			((TextView) findViewById(R.id.modalWindowCaption)).setText("Share");}

		cwv = (SystemWebView) act.getView();
	}

	public void showMe() {
		Log.e(TAG, "FLAG showMe "+GCMConfig.appTheme);
        // The header colour follows the current theme, and an unknown theme falls back to
        // default_header in Themes.
        findViewById(R.id.modalWindowHeader).setBackgroundColor(getContext().getResources().getColor(act.themes.getThemeHeader(GCMConfig.appTheme)));
		this.setVisibility(View.VISIBLE);
	}

	public void hideMe() {
		this.setVisibility(View.INVISIBLE);
	}

	public void showWindow(){
		showMe();
		showKeyboard();
	}
	
	public void hideWindow() {
		hideMe();
	    hideKeyboard();
	    ((EditText) findViewById(R.id.modalWindowMessage)).setText("");
	}
	
	public void showModalWindow () {
		 // Rerunning initEvents reapplies the captions and also re-registers the listeners and
		 // fetches the web view again.
		 initEvents();
		 showWindow();
	}
	
	public void slide() {
		if (expanded)
			slideIn();
		else
			slideOut();
	}

	@SuppressLint("NewApi")
	public void slideIn() {
		hideScreen();
		// On API 12 and up the view animates to x; older devices jump there through the margins,
		// where the negative right margin keeps the width.
		lParams.setMargins(startPosition, 0, -startPosition, 0);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
			this.animate().x(startPosition);
		else
			this.setLayoutParams(lParams);

		expanded = !expanded;
	}

	@SuppressLint("NewApi")
	public void slideOut() {
		showScreen();
		lParams.setMargins(menuSize, 0, -menuSize, 0);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
			this.animate().x(menuSize + startPosition);
		else
			this.setLayoutParams(lParams);
		
		// Drops the web view's cached drawing bitmap after the panel moves out.
		cwv.destroyDrawingCache();
		expanded = !expanded;

	}

	private void showScreen() {
		// While the screen is shown the web view is not clickable; hideScreen restores it in the
		// opposite order.
		cwv.setClickable(false);
		screen.setVisibility(View.VISIBLE);
	}

	private void hideScreen() {
		screen.setVisibility(View.INVISIBLE);
		cwv.setClickable(true);
	}

	// Escapes text so it can be placed inside a single-quoted JavaScript string literal
	private static String escapeJs(String text) {
		// Backslashes must be doubled first; otherwise the backslashes added before quotes would
		// be doubled too. For example, it's becomes it\'s.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	private void action() {
		String message = ((EditText) findViewById(R.id.modalWindowMessage)).getText().toString();
		// A blank or whitespace-only message is ignored, and the window stays open with its text.
		if (!message.trim().equals("")) {
			Log.i(TAG, "FLAG message "+message);
			Log.i(TAG, "FLAG params "+params);
			if (type == 1) {
				String url = "javascript:Wall.events.postComment('"+escapeJs(message)+"', '"+params+"');";
				act.loadUrl(url);
			}
			if (type == 2) {
				String url = "javascript:Wall.events.shareContent('"+escapeJs(message)+"', '"+params+"');";
				act.loadUrl(url);
			}
			hideWindow();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	    // Uses the message field's window token, so the keyboard tied to that window is dismissed.
	    imm.hideSoftInputFromWindow(findViewById(R.id.modalWindowMessage).getWindowToken(), 0);		
	}
	
	private void showKeyboard() {		
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Focus comes first so that the forced soft keyboard targets the message field.
		findViewById(R.id.modalWindowMessage).requestFocus();
		imm.showSoftInput(findViewById(R.id.modalWindowMessage), InputMethodManager.SHOW_FORCED);
	}
	
	@Override
	public void onClick(View v) {
		// The tags come from the layout and are assumed to be Strings. Only "action" sends; any
		// other non-null tag closes the window, and a view without a tag does nothing.
		String tag = (String) v.getTag();
		Log.i(TAG, String.valueOf(tag));
		if (tag != null) {
			if (tag.equals("action"))
				action();
			else
				hideWindow();
		}
	}
}
