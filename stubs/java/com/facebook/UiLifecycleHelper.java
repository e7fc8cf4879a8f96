/*
 * Stand-in for the Facebook SDK's UiLifecycleHelper (sign-in services are not rebuilt): the
 * stand-in's sign-in finishes without an activity result, so results pass through unused.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class UiLifecycleHelper {

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	/**
	 * Empty here; the SDK passes the result on to the session.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
