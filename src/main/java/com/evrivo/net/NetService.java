/*
 * Downloads the composer settings on the IntentService's worker thread and copies the answer's
 * "privacy", "friends" and "locations" arrays into ComposerSettings' shared lists, in that order.
 * Any exception is logged and stops the run, so lists filled before the failure keep their new
 * content and the rest keep their old content.
 */
package com.evrivo.net;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.evrivo.app.ComposerSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Downloads the composer settings from the "url" extra and fills ComposerSettings' privacy,
 * friends and locations from the answer's string arrays of those names.
 */
public class NetService extends IntentService {

	private final String TAG = "NetService";

	public NetService() {
		super("NetService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		ComposerSettings settings = ComposerSettings.getInstance(this);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String resp = "";
			String line;
			while ((line = in.readLine()) != null) {
				// Lines are joined without their line breaks, which leaves the JSON tokens intact.
				resp += line;
			}
			in.close();

			JSONObject json = (JSONObject) new JSONParser().parse(resp);
			// A missing key passes null to fill, which throws when it iterates; the lists after
			// that one stay as they were.
			fill(settings.getPrivacy(), (JSONArray) json.get("privacy"));
			fill(settings.getFriends(), (JSONArray) json.get("friends"));
			fill(settings.getLocations(), (JSONArray) json.get("locations"));
		} catch (Exception e) {
			Log.e(TAG, "FLAG settings download error - " + e.getMessage());
		}
	}

	private void fill(ArrayList<String> list, JSONArray values) {
		// The old entries are cleared first, so on success each list matches the server's array
		// exactly; a non-string element throws partway, and the list keeps only the entries before
		// it.
		list.clear();
		for (Object value : values) {
			list.add((String) value);
		}
	}
}
