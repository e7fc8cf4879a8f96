/*
 * Stand-in for the Facebook SDK's Session (sign-in services are not rebuilt). A session opens only
 * for the user that a test's own call to signIn sets; without one the login fails.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.model.GraphUser;

import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	private static Session activeSession;
	static GraphUser user;

	private SessionState state = SessionState.CREATED;
	private String accessToken;

	/** The user that the sign-in service lets in; null lets nobody in. */
	public static void signIn(GraphUser graphUser) {
		user = graphUser;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Calls back at once without any login screen, whereas the SDK reports OPENING first and opens
	 * only after the login activity returns.
	 */
	public void openForRead(OpenRequest request) {
		Exception error = null;
		if (user != null) {
			accessToken = UUID.randomUUID().toString();
			state = SessionState.OPENED;
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
			error = new Exception("Login failed: no user signed in");
		}
		request.callback.call(this, state, error);
	}
}
