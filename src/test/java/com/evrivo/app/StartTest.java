package com.evrivo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class StartTest {

	@BeforeClass
	public static void site() throws Exception {
		App.startSite();
	}

	@Test
	public void startSavesUpdateAndLoadsIndex() throws Exception {
		MainActivity activity = App.launch(null);
		System.out.println(RecordingWebView.urls);
	}
}
