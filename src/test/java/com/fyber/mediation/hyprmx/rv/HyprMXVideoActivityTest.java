/*
 * Robolectric test of HyprMXVideoActivity: with a presentation set on the shared presenter,
 * building the activity must start a player screen for a result, and only a result code of 1
 * finishes it.
 */
package com.fyber.mediation.hyprmx.rv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fyber.mediation.hyprmx.a.a_2;
import com.hyprmx.android.sdk.HyprMXPresentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HyprMXVideoActivityTest {

	@Test
	public void showsThePresentationAndFinishesOnItsResults() {
		// The presenter is shared state, so its presentation is set before the activity is built
		// and cleared at the end for the next tests.
		a_2.Presenter presenter = a_2.a().b().h();
		presenter.presentation = new HyprMXPresentation();
		// setup() runs create, start, resume and the visible step, which is when the player is
		// expected to start.
		ActivityController<HyprMXVideoActivity> controller = Robolectric.buildActivity(HyprMXVideoActivity.class).setup();
		ShadowActivity screen = shadowOf(controller.get());

		Intent player = screen.getNextStartedActivityForResult().intent;
		assertEquals(HyprMXPresentation.ACTION_PLAY, player.getAction());
		// Result code 0 leaves the activity open; result code 1 finishes it.
		screen.receiveResult(player, 0, null);
		assertFalse(controller.get().isFinishing());
		screen.receiveResult(player, 1, null);
		assertTrue(controller.get().isFinishing());

		controller.pause().stop().destroy();
		presenter.presentation = null;
	}
}
