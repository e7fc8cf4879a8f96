package com.evrivo.twitter;

/**
 * Told how a Twitter sign-in ended.
 */
public interface TwitterLoginCallback {

	/**
	 * Called on the UI thread after the token is stored.
	 */
	void onLoginSuccess();

	/**
	 * Called on the UI thread with the exception that ended the sign-in.
	 */
	void onLoginFailed(Exception e);
}
