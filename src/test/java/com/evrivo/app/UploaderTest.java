/*
 * Robolectric tests of the uploader panel that the page opens through showUploader: camera
 * captures, gallery, audio and video picks, their copies into the uploader's folder, previews, and
 * multipart uploads to the local site server, with the loader shown while an upload runs. Media
 * stands in for the media store, so picked content uris resolve to files the tests write into the
 * cache folder. Robolectric's shadow activity answers the picks and captures with results.
 */
package com.evrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.SiteServer;

/** Choosing, capturing, previewing and uploading files for the page's post. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class UploaderTest {

	/**
	 * The media store: a picked item is the file named by the uri's last segment in the cache folder;
	 * a scanned file gets a media uri.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/" + new File(arg).getName()));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			cursor.addRow(new Object[] {new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath()});
			return cursor;
		}

		/**
		 * Only reading is used here, so type, insert, delete and update do nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@BeforeClass
	public static void site() throws Exception {
		App.startSite();
	}

	static MainActivity showUploader(String type, boolean multi) {
		MainActivity activity = App.launch(null);
		Robolectric.setupContentProvider(Media.class, "media");
		App.exec(activity, "showUploader", App.args(type, multi));
		return activity;
	}

	/** The user picks a file of the media store that holds the given bytes. */
	static void pick(MainActivity activity, int button, int requestCode, String name, String bytes) throws Exception {
		// The file must exist before the result arrives, because Media.query points the picked uri
		// at it.
		Files.writeString(new File(activity.getCacheDir(), name).toPath(), bytes);
		activity.uploader.findViewById(button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, request.requestCode);
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/" + name)));
	}

	static void uploaded(MainActivity activity) throws Exception {
		// A result makes the loader VISIBLE, as the camera test checks, so waiting for it to leave
		// that state waits for the upload to end, whether it succeeds or fails.
		App.until(() -> activity.content.loader.getVisibility() != View.VISIBLE);
	}

	@Test
	public void photoByCameraIsPreviewedUploadedAndShared() throws Exception {
		MainActivity activity = showUploader("photo", false);
		// SiteServer keeps the Cookie header of the last upload, so this cookie must travel with
		// the upload request.
		CookieManager.getInstance().setCookie(Uploader.UPLOAD_URL, "sid=42");
		assertEquals(View.VISIBLE, activity.uploader.getVisibility());
		assertTrue(GCMConfig.isUploader);
		assertEquals(View.VISIBLE, activity.uploader.findViewById(R.id.uploader_gallery).getVisibility());
		assertEquals(View.GONE, activity.uploader.findViewById(R.id.uploader_audio).getVisibility());

		activity.uploader.findViewById(R.id.uploader_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 1 is the camera. Its output uri names lastFile, so the test writes the
		// photo bytes into that file, as a camera would.
		assertEquals(1, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(activity.uploader.lastFile.getName(), output.getLastPathSegment());
		Files.writeString(activity.uploader.lastFile.toPath(), "jpeg bytes");
		// The result carries no data, so the uploaded bytes can only come from lastFile.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, activity.content.loader.getVisibility());
		uploaded(activity);

		assertTrue(activity.uploader.isUploaded);
		assertEquals(1, ((android.view.ViewGroup) activity.uploader.findViewById(R.id.uploader_previews)).getChildCount());
		// SiteServer stores the upload under its multipart file name, which here is the camera
		// file's name.
		assertEquals("jpeg bytes", Files.readString(new File(SiteServer.uploads, output.getLastPathSegment()).toPath()));
		assertEquals("sid=42", SiteServer.lastUploadCookie);

		// This renders a members home page and opens the composer. Tapping the photo control and
		// then the composer must send postFromNativeBtn once and clear isUploaded.
		App.exec(activity, "processPageData", App.args(PageTest.page("/members/home", "", "", PageTest.FEED)));
		App.exec(activity, "switchComposer", "[]");
		activity.content.header.cPanel.photo.performClick();
		activity.content.header.composer.performClick();
		assertEquals(1, App.sent("javascript:Wall.events.postFromNativeBtn();").size());
		assertFalse(activity.uploader.isUploaded);
	}

	@Test
	public void photoFromGalleryIsCopiedAndUploaded() throws Exception {
		MainActivity activity = showUploader("photo", false);
		pick(activity, R.id.uploader_gallery, 11, "beach.jpg", "gallery bytes");
		uploaded(activity);

		assertTrue(activity.uploader.isUploaded);
		File copy = activity.uploader.lastFile;
		// getPathForFiles ends with a slash, so the copy's parent plus a slash must equal it: the
		// pick is copied into the uploader's own folder.
		assertEquals(activity.uploader.getPathForFiles(), copy.getParent() + "/");
		assertEquals("gallery bytes", Files.readString(copy.toPath()));
		assertEquals("gallery bytes", Files.readString(new File(SiteServer.uploads, copy.getName()).toPath()));

		// a document of a provider that gives no file path is not copied
		activity.uploader.findViewById(R.id.uploader_gallery).performClick();
		// This uri is outside the media authority that Media answers, so lastFile must stay the
		// earlier copy.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://cloud/document/1")));
		assertEquals(copy, activity.uploader.lastFile);
	}

	@Test
	public void audioAndVideoPicksAreCopiedAndUploaded() throws Exception {
		MainActivity activity = showUploader("audio", true);
		assertEquals(View.GONE, activity.uploader.findViewById(R.id.uploader_camera).getVisibility());
		pick(activity, R.id.uploader_audio, 2, "my song.mp3", "audio bytes");
		uploaded(activity);
		// The copy's name replaces the space: "my song.mp3" is stored and uploaded as my_song.mp3.
		assertEquals("audio bytes", Files.readString(new File(activity.uploader.getPathForFiles() + "my_song.mp3").toPath()));
		assertEquals("audio bytes", Files.readString(new File(SiteServer.uploads, "my_song.mp3").toPath()));

		// The same uploader is switched to video with multi on, so the audio preview stays and two
		// previews remain after the second upload.
		App.exec(activity, "showUploader", App.args("video", true));
		pick(activity, R.id.uploader_video, 3, "clip.mp4", "video bytes");
		uploaded(activity);
		assertEquals("video bytes", Files.readString(new File(SiteServer.uploads, "clip.mp4").toPath()));
		assertEquals(2, ((android.view.ViewGroup) activity.uploader.findViewById(R.id.uploader_previews)).getChildCount());
	}

	@Test
	public void cancelledCameraDeletesItsFile() throws Exception {
		MainActivity activity = showUploader("photo", false);
		activity.uploader.findViewById(R.id.uploader_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		File target = activity.uploader.lastFile;
		Files.writeString(target.toPath(), "half");
		// A cancelled capture must delete the half-written target and leave nothing uploaded;
		// App.idle lets queued work run before the checks.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		App.idle(10);
		assertFalse(target.exists());
		assertFalse(activity.uploader.isUploaded);
	}

	@Test
	public void hideUploaderHidesPanelAndLoader() {
		MainActivity activity = showUploader("photo", false);
		App.exec(activity, "showLoader", "[]");
		App.exec(activity, "hideUploader", "[]");
		assertEquals(View.GONE, activity.uploader.getVisibility());
		// The loader ends INVISIBLE, not GONE, while the panel is GONE.
		assertEquals(View.INVISIBLE, activity.content.loader.getVisibility());
		assertFalse(GCMConfig.isUploader);
	}

	@Test
	public void singleUploadKeepsOneFileAndFailureLeavesNothingUploaded() throws Exception {
		MainActivity activity = showUploader("video", false);
		pick(activity, R.id.uploader_video, 3, "a.mp4", "a");
		uploaded(activity);
		// With the site stopped the second upload fails; the finally block restarts it for later
		// tests.
		SiteServer.stop();
		try {
			pick(activity, R.id.uploader_video, 3, "b.mp4", "b");
			uploaded(activity);
		} finally {
			App.startSite();
		}
		// With multi off, the second pick replaces the first preview, leaving one. The failed
		// upload leaves isUploaded false, although the first upload had succeeded.
		assertEquals(1, ((android.view.ViewGroup) activity.uploader.findViewById(R.id.uploader_previews)).getChildCount());
		assertFalse(activity.uploader.isUploaded);
	}
}
