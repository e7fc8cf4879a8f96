package com.evrivo.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shared static state for push registration and app-wide flags; it lives only as long as the
 * process.
 */
public class GCMConfig {
	static final String DISPLAY_MESSAGE_ACTION = "en.social_engine.pushnotifications.DISPLAY_MESSAGE";
	static final String EXTRA_MESSAGE = "message";
	static final String TAG = "GCMIntentService";
	/**
	 * The GCM service constructor reads this value, so it must be set before the service is
	 * created.
	 */
	public static String SENDER_ID = "";
	public static String reg_id = "";
	static String accessToken="";

	public static String profilePicture = "";
	public static String registration_id = "";

	public static boolean isTablet = true;

	static boolean onAir  = false;

	static boolean isUploader = false;
	static String appTheme = "default";


	/* 
	 * Sending the broadcast
	 * */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}


	/*
	 * Copies the source file to the target file.
	 */
	public static void copyFile(File sourcePath, File targetPath){
		// Copies in 1 KB chunks. Errors are only logged; both streams are closed either way.
		byte[] inputBuffer  = new byte[1024];
		try(FileOutputStream out = new FileOutputStream(targetPath);
			InputStream in     = new FileInputStream(sourcePath)){

			while(true){
				int read = in.read( inputBuffer );
				// read returns -1 at end of stream; a return of 0 also stops the loop.
				if(read <= 0)break;
				out.write(inputBuffer, 0,read);
			}
		}catch (Exception e)
		{
			Log.e(TAG,"1 - "+e.getMessage());
		}
	}

	/*
	 * Getting the file name from a real file path
	 * */
	public static String getFileNameFromRealPath(String realPath){
		// Returns the last path part with spaces turned into underscores, e.g. "/a/b/my pic.jpg"
		// gives "my_pic.jpg"; a path ending in "/" gives the previous part.
		String[] tmp = realPath.split("/");
		return tmp[tmp.length-1].replace(" " ,  "_");
	}

}
