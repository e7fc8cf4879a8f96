/*
 * Holds the main web view and slides sideways to uncover the dashboard behind it, with a screen
 * overlay that catches touches while the dashboard or composer is open. setActivity must come
 * first: it runs initAnimation, init and initSizes in that order, because init finds the child
 * views and initSizes reads the dashboard width. slideIn and slideOut move the layout, flip
 * expanded and report the state to the page as window.dashboardStatus. Both return early while
 * GCMConfig.onAir is false or GCMConfig.isUploader or isJsComposer is set. On API 12 and up the
 * move is animated through animate().x; below that, it changes the margins.
 */
package com.evrivo.app;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evrivo.core.HeCore;

import org.apache.cordova.engine.SystemWebView;

public class Content extends FrameLayout implements View.OnClickListener, View.OnTouchListener{
	
	String TAG = "Content";
	
	ComposerPanel cPanel;
	
	/**
	 * Distance in pixels that the content moves to reveal the dashboard; initSizes replaces this
	 * default.
	 */
	int menuSize = 200;
	/**
	 * Left offset of the collapsed content: dp50 on tablets, 0 on phones.
	 */
	int startPosition = 65;
	int slideDuration = 100;
	
	public boolean isComposer = false;
	public boolean isJsComposer = false;
	
	private FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	
	/**
	 * True while the dashboard is uncovered; every slide that passes its guards flips it.
	 */
	boolean expanded = false;
	
	MainActivity activity;

	int dp50 = 50;

	public  Content(Context c){
		super(c);
	}
	
	public  Content(Context c, AttributeSet attrs){
		super(c, attrs);		
	}	

	public void setActivity(MainActivity ma) {
		
		this.activity = ma;
		
		this.initAnimation();
		this.init();		
		this.initSizes();
	}

	Button screen;
	public Header header;

	SystemWebView cwv;

	ViewGroup content;

	public Loader loader;
		
	public void init(){	

		screen = (Button) findViewById(R.id.screen);
		screen.setOnTouchListener(this);

		header = (Header) findViewById(R.id.header);
		header.init(activity);

		loader = (Loader) activity.findViewById(R.id.loader);
		loader.setActivity(activity);
		
		cPanel = (ComposerPanel) activity.findViewById(R.id.composerPanel);
		cPanel.setActivity(activity);
		
		cwv = (SystemWebView)activity.getView();
		cwv.setTag("cwv");
		cwv.setOnTouchListener(this);
		
		setOnTouchListener(this);
	}

    private TranslateAnimation slideRightAnim;
    private TranslateAnimation slideLeftAnim;
    
	@SuppressLint("NewApi")
	public void initAnimation() {
		
		if (Build.VERSION.SDK_INT >= 12) {
		
			animate().setDuration(slideDuration);			
		}
		
        slideRightAnim = new TranslateAnimation(0, menuSize, 0, 0);
		slideRightAnim.setDuration(slideDuration);
        slideRightAnim.setFillAfter(true);
        
        slideLeftAnim = new TranslateAnimation(menuSize, 0, 0, 0);
		slideLeftAnim.setDuration(slideDuration);
        slideLeftAnim.setFillAfter(true);
			
		if (Build.VERSION.SDK_INT >= 12) {
			
			// On animation end, both states reset the left margin to startPosition because the
			// position now lives in x. When expanded, it shows the dashboard header and scrolls
			// up; when collapsed, it hides the header and scrolls down.
			aListener = new Animator.AnimatorListener(){
				
				public void onAnimationCancel(Animator animation) {}	 
				
				public void onAnimationRepeat(Animator animation) {}
				public void onAnimationStart(Animator animation) {
					
					if (!expanded){
						activity.dash.scrollDown();
					}
				}
				
				public void onAnimationEnd(Animator animation) {
					
					if (expanded){
						
						activity.dash.showHeader();	
						
						activity.dash.scrollUp();
						
						FrameLayout.LayoutParams tmpParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

						tmpParams.setMargins(startPosition, 0, 0, 0);
						
						setLayoutParams(tmpParams);

					}
					else{

						activity.dash.hideHeader();						

						activity.dash.scrollDown();
						
						FrameLayout.LayoutParams tmpParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

						tmpParams.setMargins(startPosition, 0, 0, 0);
						
						setLayoutParams(tmpParams);
					}
				}			
			};
		
			animate().setListener(aListener);
		}
	}

	Animator.AnimatorListener aListener;

	public void initSizes() {
        
		// 50dp in pixels; on a tablet it becomes the left offset of the content.
		dp50 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		
		slideDuration = 100;
		
		if (GCMConfig.isTablet){
			menuSize = 200;
			startPosition = dp50;
		}
		else{
			menuSize = activity.dash.getLayoutParams().width;
			startPosition = 0;
		}
	
		HeCore hecore = HeCore.getInstance();
		
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		
		DisplayMetrics metrics = new DisplayMetrics();
		
		display.getMetrics(metrics);
		
		// On phones the screen width feeds calculateWidth; on tablets menuSize becomes the
		// dashboard width minus 120, e.g. 400 px gives 280.
		menuSize = metrics.widthPixels;			
			
		if (GCMConfig.isTablet){
			menuSize = activity.dash.getLayoutParams().width - 120;
		}
		else{
			menuSize = hecore.calculateWidth(menuSize, getContext());
		}
		
		lParams.setMargins(startPosition, 0, 0, 0);
	
		setLayoutParams(lParams);
	}

	
	@SuppressLint("NewApi")
	public void updateState() {
		
		if (expanded){			
			
			if (Build.VERSION.SDK_INT >= 12) {
				
				int x = menuSize;
				
				if (GCMConfig.isTablet){
					x+= startPosition; 
				}
				
				setX(x);					
			}
			else{
				lParams.setMargins(menuSize, 0, -menuSize, 0);
				setPadding(0, 0, 0, 0);
				
				setLayoutParams(lParams);
			}
		}
	}
	
	public void slide(){

		if (HeCore.dashboardEnabled){

			if (expanded){
				slideIn();
			}
			else{
				slideOut();
			}
		}
	}
	
	/**
	 * Closes an open dashboard when the last drag went leftward, as recorded in direction by
	 * onTouch.
	 */
	public void track(){

		if (HeCore.dashboardEnabled){
		
			if (expanded){
				
				if (!direction){				
					slideIn();
				}
			}
		}
	}	

    
	@SuppressLint("NewApi")
	public void slideIn(){
		
		if (!GCMConfig.onAir){
			return;
		}
		
		if (GCMConfig.isUploader){
			return;
		}
		
		if (isJsComposer){
			return;
		}
		
		if (expanded){
			
			hideScreen();
			
			lParams.setMargins(startPosition, 0, -startPosition, 0);
			
			if (Build.VERSION.SDK_INT >= 12) {
				animate().x(startPosition);
			}
			else{				

				setLayoutParams(lParams);
			}
		}

		// This runs after the move check, so expanded flips on every call that passes the guards,
		// even one made while already collapsed.
		expanded = !expanded;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			((SystemWebView)activity.getView()).evaluateJavascript("window.dashboardStatus='closed';", null);			
		}
		else{
			
			activity.loadUrl("javascript:window.dashboardStatus='closed';");
		}
	}

	@SuppressLint("NewApi")
	public void slideOut(){

		if (!GCMConfig.onAir){
			return;
		}
		
		if (GCMConfig.isUploader){
			return;
		}

		if (isJsComposer){
			return;
		}

		if (!expanded){					

			showScreen();
			
			// Used only below API 12; the negative right margin keeps the full width while the
			// left edge moves right.
			lParams.setMargins(menuSize, 0, -menuSize, 0);
			
			if (Build.VERSION.SDK_INT >= 12) {
			
				int x = menuSize;
				
				if (GCMConfig.isTablet){
					x +=startPosition;
				}
				
				animate().x(x);
			}
			else{
				
				setPadding(0, 0, 0, 0);					
				setLayoutParams(lParams);
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			((SystemWebView)activity.getView()).evaluateJavascript("window.dashboardStatus='opened';", null);			
		}
		else{
			
			activity.loadUrl("javascript:window.dashboardStatus='opened';");			
		}
		
		expanded = !expanded;

	}
	
	/**
	 * Makes the web view unclickable and shows the overlay, so touches land on the overlay
	 * instead.
	 */
	public void showScreen() {

		cwv.setClickable(false);
		screen.setVisibility(VISIBLE);
	}

	public void hideScreen() {
		screen.setVisibility(View.INVISIBLE);		
		cwv.setClickable(true);
	}

	
	public void showLoader() {

		loader.show();
	}

	public void hideLoader() {
		loader.hide();
	}
	
	
	float startX, startY;
	int velocity = 0;
	
	float dx = 0, dy = 0;
	
	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		String tag = (String)v.getTag();
		
		boolean forward = true;

		if (tag!=null){
			
			if (tag.equals("cwv")){
				
				// a mostly horizontal drag is left unhandled, anything else goes to the web view
				if (Math.abs(dx) >= 10 && Math.abs(dy) <= 10){
					return false;
				}
				
				// forward is always true here, so web-view touches return before the tracking
				// below; dx and dy therefore come only from drags on the overlay or on this
				// layout.
				if (forward){
					
					v.onTouchEvent(event);
					
					return true;
				}
			}
		}	
		
		if (tag!=null){

			if (tag.equals("screen")){			
				
				// Touching the overlay closes an open composer unless GCMConfig.isUploader is set.
				if (isComposer&&!GCMConfig.isUploader){
					
					hideComposerPanel();
				}
			}
		}
		
		boolean consumedMovements = true;
		
		switch (event.getAction()){

		case android.view.MotionEvent.ACTION_DOWN:

			startX = event.getX();
			startY = event.getY();
			
			velocity = 0;
			break;
			
		case android.view.MotionEvent.ACTION_MOVE:

            dx = event.getX() - startX;
            dy = event.getY() - startY;

            // Direction changes only after more than 5 px of horizontal travel: dx 12 sets it true
            // (rightward), and dx -12 sets it false.
            if (Math.abs(dx) > 5){
            	if (Math.signum(dx) > 0){
            		direction = true;
            	}
            	else{
            		direction = false;
            	}
            }
            
            // Counts move events since the last ACTION_DOWN.
            velocity++;
			break;

		case android.view.MotionEvent.ACTION_UP:
		case android.view.MotionEvent.ACTION_CANCEL:
			
			break;
		}
		
		return consumedMovements;
	}

	
	boolean direction = false;
	
	
	@Override
	public void onClick(View v) {
		
		String tag = (String) v.getTag();
		
		if (tag!=null){

			if (tag.equals("dashboard_btn")){
				slide();
			}
			
			if (tag.equals("composer_btn")){
				showComposerPanel();
			}
		}
	}
	
	
	public void showComposerPanel(){
		 
		cPanel.show();
		
		// isComposer is set only after hideDashboardForComposer, which checks that it is still
		// false before removing the tablet margin.
		showScreen();
		hideDashboardForComposer();
		
		isComposer = true;
	}
	
	public void hideComposerPanel(){
		
		// Closes the page's modal container through mainCwv when it exists, otherwise through the
		// activity.
		if (null != activity.mainCwv){
			
			activity.mainCwv.loadUrl("javascript:Wall.events._hideModalContainer();");
		}
		else{
			if (null != activity){

				activity.loadUrl("javascript:Wall.events._hideModalContainer();");								
			} 
		}
		
		cPanel.hide();
		
		hideScreen();
		// Likewise, showDashboardForComposer runs while isComposer is still true, so the tablet
		// margin is restored before the flag clears.
		showDashboardForComposer();
		
		isComposer = false;
	}
	
	public void hideDashboardForComposer(){
		
		if (GCMConfig.isTablet){
			
			if (!isComposer){
				
				lParams.setMargins(0, 0, 0, 0);
			
				setLayoutParams(lParams);
			}
		}		
	}
	
	public void showDashboardForComposer(){
		
		if (GCMConfig.isTablet){
			
			if (isComposer){
				
				lParams.setMargins(startPosition, 0, 0, 0);				
				setLayoutParams(lParams);
			}
		}		
	}	
}
