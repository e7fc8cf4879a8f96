package com.evrivo.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// The sender id is read when the service is constructed, so changes to GCMConfig.SENDER_ID
		// after that are not seen.
		super(GCMConfig.SENDER_ID);
	}

	/*
	 * This method handles the device registeration with GCM server
	 */
	@Override
	public void onRegistered(Context context, String reg_id) {
		// The id is only kept in memory here and is lost when the process ends.
		GCMConfig.reg_id = reg_id;
		Log.e("GCMIntentService" , " Device registered on your server, bro");
	}

	/*
	 * This method handles the device unregisteration from GCM server
	 */
	@Override
	public void onUnregistered(Context context, String regId) {
		Log.e("GCMIntentService" , " Device unregistered, bro");
	}

	/*
	 * This method will be called when a message is received from the GCM server 
	 */
	@Override
	public void onMessage(Context context, Intent intent) {
		Log.e("GCMIntentService" , " onMessage");
		generateNotification(context, intent);
	}

	/*
	 * This method will be called when a device unable to communicate with GCM server
	 */
	@Override
	public void onError(Context context, String errorId) {
		Log.e("GCMIntentService" , " onError");
	}

	/*
	 * This method handles recoverable errors
	 */
	@Override
	public boolean onRecoverableError(Context context, String errorId) {
		Log.e("GCMIntentService", errorId);
		// Returning true lets the GCM library go on with its retry.
		return true;
	}

	/*
	 * Intent will be used to build the notification
	 */
	private static void generateNotification(Context context, Intent intent) {
		// getExtras() is assumed to be non-null; a message with no extras throws here.
		String alert   = intent.getExtras().getString("alert");
		String href    = intent.getExtras().getString("href");
		// The badge and sound values are read but not used.
		intent.getExtras().getString("badge");
		intent.getExtras().getString("sound");

		// A notification is posted if there is either an alert or an href, so the alert text may
		// be null.
		if(alert != null || href != null){

			int icon = R.drawable.ic_launcher;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(icon, alert, when);

			String title = context.getString(R.string.app_name);
			Intent notificationIntent = new Intent(context, MainActivity.class);
			//Passing the values through the intent.
			notificationIntent.putExtra("href", href);
			notificationIntent.putExtra("message", alert);

			// CLEAR_TOP with SINGLE_TOP hands the intent to a MainActivity that is already running
			// instead of stacking a new copy.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);

			//Populating the Values
			PendingIntent pendIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context, title, alert, pendIntent);
			notification.defaults |= Notification.DEFAULT_SOUND;
			// A fixed id of 0 means each new push replaces the previous notification, and
			// FLAG_UPDATE_CURRENT refreshes the extras of the shared PendingIntent.
			notificationManager.notify(0, notification);
		}

	}


}
