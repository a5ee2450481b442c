/*
 * Checks that MOGA controller events, simulated through the static Controller fake, reach the
 * delegate registered with addInputController in order and under NWIC names. The delegate writes
 * each callback as text, so the whole sequence is compared as a single string.
 */
package com.zenlelor.input;

import static org.junit.Assert.assertEquals;

import com.bda.controller.Controller;
import com.bda.controller.KeyEvent;
import com.zenlelor.namcoworks.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NwInputControllerLibTest {

	@Test
	public void mogaControllerReachesTheDelegate() {
		final List<String> events = new ArrayList<String>();
		ActivityController<main> controller = Robolectric.buildActivity(main.class).create().start().resume();
		NwInputControllerLib.addInputController(NWIC_Type.NWIC_TYPE_MOGA, controller.get().mGLView, new NwInputControllerDelegate() {
			public void controllerConnected(int type) { events.add("connected " + type); }
			public void controllerDisconnected(int type) { events.add("disconnected " + type); }
			public void controllerLowPower(int type) { events.add("low power " + type); }
			public void buttonChanged(ElementState key) { events.add(key.element + " " + key.isPressed); }
			public void axisChanged(ElementState key) { events.add(key.element + " " + key.axisX + "," + key.axisY); }
			public void togglePauseResume(ElementState key) { events.add("toggle " + key.element); }
		});
		try {
			Controller.connect(Controller.ACTION_VERSION_MOGAPRO);
			// A MOGA Pro connection is reported as controller type 1.
			assertEquals(1, NwInputControllerLib.getMogaControllerType());
			// B down becomes NWIC_BUTTON_1 pressed, START up becomes a pause toggle, and an x of
			// 0.5 on the first stick becomes the left thumbstick axis.
			Controller.press(android.view.KeyEvent.KEYCODE_BUTTON_B, KeyEvent.ACTION_DOWN);
			Controller.press(android.view.KeyEvent.KEYCODE_BUTTON_START, KeyEvent.ACTION_UP);
			Controller.move(0.5f, 0, 0, 0);
			Controller.setPowerLow(true);
			Controller.disconnect();
			assertEquals("[connected 1, NWIC_BUTTON_1 true, toggle NWIC_PAUSE, NWIC_LEFT_THUMBSTICK_AXIS 0.5,0.0, low power 1, disconnected 1]",
					events.toString());
		} finally {
			controller.pause().stop().destroy();
			// Controller is static, so it is disconnected again here even when an assertion fails.
			Controller.disconnect();
		}
	}
}
