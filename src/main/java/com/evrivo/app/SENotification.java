/*
 * An activity that shows the senotification_main layout and, when launched with extras, reads the
 * var1 extra without using it.
 */
package com.evrivo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SENotification extends Activity{

	public final String TAG = "SENotification";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senotification_main);

		Intent intent = this.getIntent();
		if (intent != null && intent.getExtras() != null) {
			// The value read is discarded.
			intent.getExtras().get("var1");
		}
	}
}
