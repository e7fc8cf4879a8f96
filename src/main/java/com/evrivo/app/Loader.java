/*
 * Shows an indeterminate progress spinner over other views: a FrameLayout holding one 190 by 190
 * pixel ProgressBar with the app's progress drawable, switched on and off by show and hide.
 */
package com.evrivo.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class Loader extends FrameLayout {
	
	Activity activity;
	ViewGroup content;
	
	String TAG = "Loader";
	
	ProgressBar loader;
	
	/**
	 * Tracks only show and hide calls, so calling setVisibility directly leaves isVisible
	 * reporting the old state.
	 */
	private boolean _isVisible = false;
	
	public Loader(Context context) {
		super(context);
		init(context);
	}

	public Loader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		
		
	}
	
	public void setActivity(Activity hostActivity) {
		this.activity = hostActivity;
	}
			
	public void init(Context context) {
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(190,190);
		loader = new ProgressBar(context);
		loader.setLayoutParams(lParams);
		loader.setIndeterminateDrawable(this.getContext().getResources().getDrawable(R.drawable.progress));

		
		this.addView(loader);
	}
	
	public void show() {
		this.setVisibility(View.VISIBLE);
		this._isVisible = true;
	}
	
	public void hide() {
		// INVISIBLE keeps the loader's space in the layout.
		this.setVisibility(View.INVISIBLE);
		this._isVisible = false;
	}
	
	public boolean isVisible() {
		return this._isVisible;
	}
}
