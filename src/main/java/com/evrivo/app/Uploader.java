/*
 * Lets the user pick a file for the page's post, shows a preview of it and uploads it to the site.
 * showDialog shows only the source buttons that match type. onClick starts the camera or a media
 * picker through the activity, which gets the result back under request code 1, 11, 3 or 2.
 * showPreview then adds the preview and starts an Upload task, which sends the file as a multipart
 * POST with the web view's cookies and sets isUploaded when the server answers 200.
 */
package com.evrivo.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Panel that picks files for the page's post (camera and gallery for photos, video, audio), shows
 * their previews and uploads each one to the site; isUploaded tells the header's Share that a
 * photo post has its photo.
 */
public class Uploader extends FrameLayout implements View.OnClickListener {

	String TAG = "Uploader";
	/**
	 * This address is both the POST target and the key used to look up the web view's cookies, so
	 * the upload carries whatever cookies the web view holds for it.
	 */
	static final String UPLOAD_URL = "http://demo.webapp.example/appmanager/phonegap/upload";

	/**
	 * "photo" shows the camera and gallery buttons and gives image thumbnails; "video" and "audio"
	 * each show one picker and give a file-name label; any other value hides all four buttons.
	 */
	public String type = "photo";
	/**
	 * With multi off, each new preview replaces the earlier ones and clears isUploaded; with it
	 * on, both add up.
	 */
	public boolean multi = false;
	public boolean isUploaded = false;

	MainActivity activity;
	LinearLayout previews;
	/**
	 * Set on every getTargetFile call; showPreview(null) and deleteLast both act on it.
	 */
	File lastFile;

	public Uploader(Context context) {
		super(context);
		init();
	}

	public Uploader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addView(inflate(getContext(), R.layout.uploader, null));
		previews = (LinearLayout) findViewById(R.id.uploader_previews);
		findViewById(R.id.uploader_camera).setOnClickListener(this);
		findViewById(R.id.uploader_gallery).setOnClickListener(this);
		findViewById(R.id.uploader_video).setOnClickListener(this);
		findViewById(R.id.uploader_audio).setOnClickListener(this);
	}

	public void setActivity(MainActivity ma) {
		this.activity = ma;
	}

	/**
	 * Shows the panel with the sources of the current type.
	 */
	public void showDialog() {
		boolean photo = type.equals("photo");
		findViewById(R.id.uploader_camera).setVisibility(photo ? VISIBLE : GONE);
		findViewById(R.id.uploader_gallery).setVisibility(photo ? VISIBLE : GONE);
		findViewById(R.id.uploader_video).setVisibility(type.equals("video") ? VISIBLE : GONE);
		findViewById(R.id.uploader_audio).setVisibility(type.equals("audio") ? VISIBLE : GONE);
		setVisibility(VISIBLE);
		// GCMConfig.isUploader stays true while the panel is shown; hideDialog lowers it again.
		GCMConfig.isUploader = true;
	}

	public void hideDialog() {
		setVisibility(GONE);
		// Clears the previews but leaves isUploaded as it was.
		previews.removeAllViews();
		GCMConfig.isUploader = false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.uploader_camera) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its photo straight into a fresh target file, so showPreview(null)
			// later finds it through lastFile.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTargetFile()));
			activity.startActivityForResult(intent, 1);
		} else if (id == R.id.uploader_gallery) {
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 11);
		} else if (id == R.id.uploader_video) {
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 3);
		} else if (id == R.id.uploader_audio) {
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 2);
		}
	}

	public String getPathForFiles() {
		File dir = new File(activity.getExternalFilesDir(null), "uploads");
		dir.mkdirs();
		// The trailing slash lets getTargetFile append a bare name; mkdirs does nothing if the
		// folder already exists.
		return dir.getPath() + "/";
	}

	public File getTargetFile() {
		// Names come from the clock in milliseconds, so two calls in the same millisecond give the
		// same file.
		lastFile = new File(getPathForFiles() + "IMG_" + System.currentTimeMillis() + ".jpg");
		return lastFile;
	}

	public void deleteLast() {
		if (lastFile != null) {
			lastFile.delete();
		}
	}

	/**
	 * Adds the file's preview and uploads it; null stands for the last target file. Without multi
	 * only the newest file is kept.
	 */
	public void showPreview(Uri uri) {
		File file = uri == null ? lastFile : new File(uri.getPath());
		// Without multi, isUploaded is reset so that Share waits for this file's own upload to
		// succeed.
		if (!multi) {
			previews.removeAllViews();
			isUploaded = false;
		}
		if (type.equals("photo")) {
			ImageView image = new ImageView(getContext());
			image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			previews.addView(image, new LinearLayout.LayoutParams(120, 120));
		} else {
			TextView name = new TextView(getContext());
			name.setText(file.getName());
			previews.addView(name);
		}
		// Each preview starts its own upload task at once, so with multi several uploads can run
		// together.
		new Upload().execute(file);
	}

	public void updateSize() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The cast throws unless the parent gave this view FrameLayout.LayoutParams.
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) getLayoutParams();
		lParams.width = metrics.widthPixels;
		setLayoutParams(lParams);
	}

	class Upload extends AsyncTask<File, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			activity.content.showLoader();
		}

		@Override
		protected Boolean doInBackground(File... files) {
			String boundary = "----upload" + System.currentTimeMillis();
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				String cookies = CookieManager.getInstance().getCookie(UPLOAD_URL);
				if (cookies != null) {
					connection.setRequestProperty("Cookie", cookies);
				}
				DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				out.writeBytes("--" + boundary + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + files[0].getName() + "\"\r\n");
				out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
				FileInputStream in = new FileInputStream(files[0]);
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.writeBytes("\r\n--" + boundary + "--\r\n");
				out.close();
				// Only HTTP 200 counts as success; any other status, and any exception caught
				// below, gives false.
				return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			} catch (Exception e) {
				Log.e(TAG, "FLAG upload error - " + e.getMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			activity.content.hideLoader();
			// The OR keeps the flag true once any upload has succeeded, so a later failure does
			// not clear it.
			isUploaded = isUploaded || result;
		}
	}
}
