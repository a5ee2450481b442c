/*
 * Robolectric tests of NwCustomStoriesLib inside a running main activity. FacebookTestHost starts
 * and stops the activity, answer() replies to the screen the library started for a result and
 * returns it, and Engine.calls shows which native callbacks were made with which arguments. Each
 * test drives one library call, answers the screen it opens and checks both the request and the
 * callback.
 */
package com.norvitra.nwcustomstorieslib;

import static com.vellafen.nwloginlib.FacebookTestHost.await;
import static com.vellafen.nwloginlib.FacebookTestHost.graph;
import static com.vellafen.nwloginlib.GoogleTestHost.answer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.share.widget.LikeView;
import com.vellafen.nwloginlib.FacebookTestHost;
import com.zenlelor.engine.Engine;
import com.zenlelor.namcoworks.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NwCustomStoriesLibTest {

	private ActivityController<main> controller;
	private NwCustomStoriesLib stories;

	@Before
	public void setUp() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no image, no bitmap
		// Returns the controller of a resumed main activity; tearDown hands it back to be stopped.
		controller = FacebookTestHost.start();
		stories = NwCustomStoriesLib.getSharedInstance();
	}

	@After
	public void tearDown() {
		FacebookTestHost.stop(controller);
	}

	/**
	 * Login helper: request it and accept the screen it opens.
	 */
	private void logIn() {
		stories.requestLogin();
		answer(Activity.RESULT_OK, new Intent());
	}

	@Test
	public void loginThatOutlivesTheBackgroundAndLogout() {
		assertFalse(stories.isUserLoggedIn());
		assertTrue(stories.requestLogin());
		// The started login screen must use request code 64206, and accepting it must report
		// success to the engine.
		assertEquals(64206, answer(Activity.RESULT_OK, new Intent()).requestCode);
		assertArrayEquals(new Object[]{true}, Engine.calls("onRequestLoginFinishedCallback").get(0).args);
		// A full background round, with saved state and a restart, must not lose the login.
		controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
		assertTrue(stories.isUserLoggedIn());
		assertTrue(stories.requestLogout());
		assertFalse(stories.isUserLoggedIn());
	}

	@Test
	public void linkSharedWithItsQuote() {
		logIn();
		// The five values come back as extras of the started share screen in the same order; the
		// test joins them with spaces to compare them in one assertion.
		stories.sharePostWithLink("https://game.localhost/level", "Level 3", "I did it", "Three stars", "https://game.localhost/star.png");
		ShadowActivity.IntentForResult screen = answer(Activity.RESULT_OK, new Intent());
		assertEquals(231, screen.requestCode);
		Bundle content = screen.intent.getExtras();
		assertEquals("https://game.localhost/level Level 3 I did it Three stars https://game.localhost/star.png", content.getString("link") + " "
				+ content.getString("title") + " " + content.getString("quote") + " " + content.getString("description") + " " + content.getString("picture"));
		assertArrayEquals(new Object[]{true}, Engine.calls("onShareLinkFinishedCallback").get(0).args);
	}

	@Test
	public void localPhotoShared() throws Exception {
		// A real 8 by 8 PNG is written, because with invalid image data refused an empty or
		// missing file gives no bitmap.
		File photo = new File(main.instance.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		stories.shareLocalPhotoToFacebook(photo.getPath());
		ShadowActivity.IntentForResult screen = answer(Activity.RESULT_OK, new Intent());
		assertEquals(232, screen.requestCode);
		// Width 8 shows the shared bitmap was decoded from that file.
		assertEquals(8, ((Bitmap) screen.intent.getParcelableArrayListExtra("photos").get(0)).getWidth());
		assertArrayEquals(new Object[]{true}, Engine.calls("onCustomStoriesShareLocalPhotoFinishedCallback").get(0).args);
	}

	@Test
	public void missingPhotoIsAShareError() {
		// For a missing file no screen may start and the callback must report false.
		stories.shareLocalPhotoToFacebook(new File(main.instance.getCacheDir(), "none.png").getPath());
		assertNull(shadowOf(main.instance).getNextStartedActivityForResult());
		assertArrayEquals(new Object[]{false}, Engine.calls("onCustomStoriesShareLocalPhotoFinishedCallback").get(0).args);
	}

	@Test
	public void pageLikesFromTheGraph() throws Exception {
		logIn();
		graph.like("u1", "page1");
		// Both queries are accepted (true); the answers come later as callbacks, page1 liked and
		// page2 not.
		assertTrue(stories.didUserLikeFacebookPage("page1"));
		assertArrayEquals(new Object[]{"page1", true}, await("onUserLikeFbPageCallback", 1));
		assertTrue(stories.didUserLikeFacebookPage("page2"));
		assertArrayEquals(new Object[]{"page2", false}, await("onUserLikeFbPageCallback", 2));
		// After revoke, a new query for page1 must report it as not liked, as the third callback.
		graph.revoke();
		assertTrue(stories.didUserLikeFacebookPage("page1"));
		assertArrayEquals(new Object[]{"page1", false}, await("onUserLikeFbPageCallback", 3));
	}

	/**
	 * Polls for the next started activity up to 500 times 10 ms, about five seconds; returns null
	 * if none starts in that time.
	 */
	private Intent nextStarted() throws InterruptedException {
		Intent started = null;
		for (int i = 0; i < 500 && started == null; i++) {
			Thread.sleep(10);
			started = shadowOf(main.instance).getNextStartedActivity();
		}
		return started;
	}

	@Test
	public void facebookPageInTheAppWhenInstalledElseOnTheWeb() throws Exception {
		assertFalse(stories.UserHasFacebookAppInstalled());
		assertTrue(stories.launchFacebookPage("page1"));
		// Without the app package installed the page opens as a web link.
		assertEquals("https://www.facebook.com/page1", nextStarted().getDataString());
		PackageInfo app = new PackageInfo();
		// Installing a package of this name makes the library treat the app as present and switch
		// to the app link.
		app.packageName = "com.facebook.katana";
		shadowOf(main.instance.getPackageManager()).installPackage(app);
		assertTrue(stories.UserHasFacebookAppInstalled());
		assertTrue(stories.launchFacebookPage("page1"));
		assertEquals("fb://page/page1", nextStarted().getDataString());
	}

	@Test
	public void likeButtonResultReachesTheEngine() {
		// A like button bound to page1 starts a screen for the page when clicked; its answer
		// carries the liked flag in the result args Bundle.
		LikeView button = new LikeView(main.instance);
		assertTrue(stories.addFacebookLikeButton(button, "page1"));
		button.performClick();
		Bundle resultArgs = new Bundle();
		resultArgs.putBoolean("object_is_liked", true);
		ShadowActivity.IntentForResult screen = answer(Activity.RESULT_OK, new Intent().putExtra("com.facebook.platform.protocol.RESULT_ARGS", resultArgs));
		assertEquals("page1", screen.intent.getStringExtra("object_id"));
		// The engine gets an empty page id and true.
		assertArrayEquals(new Object[]{"", true}, Engine.calls("onUserLikeFbPageCallback").get(0).args);
	}
}
