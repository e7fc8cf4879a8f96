/*
 * Declares a broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.evrivo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
	}
}
