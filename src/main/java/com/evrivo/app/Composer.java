package com.evrivo.app;

/**
 * The composer forms that the header's composer row opens.
 */
public class Composer {

	/**
	 * One constant per composer form. Adding a form means adding its constant here.
	 */
	public enum ComposerPlugin {
		Status, Checkin, Photo, Link, Video, Question
	}
}
