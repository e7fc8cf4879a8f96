/*
 * Stand-in for the Facebook SDK's Request (sign-in services are not rebuilt): the "me" request
 * answers the signed-in user of an open session, on the main thread as the SDK does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Parameters are ignored here, whereas the SDK sends them with the request.
	 */
	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (session.isOpened()) {
					callback.onCompleted(Session.user, new Response(null));
				} else {
					callback.onCompleted(null, new Response(new Exception("Session is not open")));
				}
			}
		});
	}
}
