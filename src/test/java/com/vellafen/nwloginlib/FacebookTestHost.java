package com.vellafen.nwloginlib;

import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.zenlelor.engine.Engine;
import com.zenlelor.engine.GraphServer;
import com.zenlelor.namcoworks.main;

import org.robolectric.android.controller.ActivityController;

/**
 * Test host for the Facebook parts: main running with the libraries fresh (GoogleTestHost), no
 * Facebook session, and the Graph stand-in with the player u1 (Ann), her friends u2 (Ben) and
 * u3 (Cy), and u1 signed in there.
 */
public final class FacebookTestHost {

	public static GraphServer graph;

	public static ActivityController<main> start() throws Exception {
		AccessToken.setCurrentAccessToken(null);
		graph = new GraphServer();
		graph.addUser("u1", "Ann", "female", "ann@localhost");
		graph.addUser("u2", "Ben", "male", "ben@localhost");
		graph.addUser("u3", "Cy", "male", "cy@localhost");
		graph.befriend("u1", "u2");
		graph.befriend("u1", "u3");
		graph.signIn("u1");
		return GoogleTestHost.start();
	}

	public static void stop(ActivityController<main> controller) {
		controller.pause().stop().destroy();
		graph.stop();
	}

	/** Runs the main looper until the engine has had count calls of name; the last one's arguments. */
	public static Object[] await(String name, int count) throws InterruptedException {
		for (int i = 0; i < 1000 && Engine.calls(name).size() < count; i++) {
			GoogleTestHost.idle();
			Thread.sleep(10);
		}
		assertTrue(name + " not called", Engine.calls(name).size() >= count);
		return GoogleTestHost.last(name);
	}
}
