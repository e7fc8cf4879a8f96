/*
 * Stand-in for the Facebook SDK's Response (sign-in services are not rebuilt).
 */
package com.facebook;

public class Response {

	private final Exception error;

	/**
	 * The SDK's getError gives a FacebookRequestError; this one gives a plain Exception.
	 */
	Response(Exception error) {
		this.error = error;
	}

	public Exception getError() {
		return error;
	}
}
