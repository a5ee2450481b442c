/*
 * Checks that game controller input reaches the engine by two routes: HID gamepad events
 * dispatched to the activity's GameGLView, and MOGA events sent through the Controller class and
 * handled on the looper of the MogaController handler. MogaController keeps its connection and
 * state in statics, so start() clears them before the activity is built, and stop() disconnects
 * the controller and sets polling mode back to true. Plugging a pad adds or removes an input
 * device and then pauses and resumes the activity. Key, joystick and state events are read back
 * from the Engine call log as strings.
 */
package com.zenlelor.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.Controller;
import com.zenlelor.engine.Engine;
import com.zenlelor.namcoworks.BuildConfig;
import com.zenlelor.namcoworks.GameGLView;
import com.zenlelor.namcoworks.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;

@RunWith(RobolectricTestRunner.class)
public class ControllersTest {

	/**
	 * Device id used both for the added input device and for every event the helpers send.
	 */
	private static final int PAD = 7;
	private ActivityController<main> controller;
	private GameGLView view;

	@Before
	public void start() {
		Engine.reset();
		// Cleared before the activity is built so no connection or state from an earlier test
		// carries over.
		MogaController.m_bControllerConnectedThisSession = false;
		MogaController.PMControllerState.connect = MogaController.PMControllerState.connectOld = 0;
		MogaController.PMControllerState.state = MogaController.PMControllerState.stateOld = 0;
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		view = controller.get().mGLView;
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		Controller.disconnect();
		// hidControllerReachesTheEngine sets this to false, so it is put back after each test.
		BuildConfig.m_bPollingModeController = true;
	}

	private void plugPad(boolean in) {
		InputManager inputManager = controller.get().getSystemService(InputManager.class);
		if (in) {
			shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(PAD).setName("pad")
					.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
		} else {
			shadowOf(inputManager).removeInputDevice(PAD);
		}
		// The activity is paused and resumed after each plug change, and the later checks rely on
		// that.
		controller.pause().resume();
	}

	private void key(int deviceId, int keyCode, int action, int repeat) {
		// The event carries the action, the key code, the repeat count and the device id, with the
		// gamepad as its source.
		view.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, repeat, 0, deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD));
	}

	private void press(int keyCode) {
		key(PAD, keyCode, KeyEvent.ACTION_DOWN, 0);
		// A press is a down then an up, both with repeat count 0.
		key(PAD, keyCode, KeyEvent.ACTION_UP, 0);
	}

	private void move(int... axisAndValue) {
		MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		for (int i = 0; i < axisAndValue.length; i += 2) {
			// Values are given in quarters so they can be ints: -4 becomes -1.0, 2 becomes 0.5 and
			// 1 becomes 0.25.
			coords.setAxisValue(axisAndValue[i], axisAndValue[i + 1] / 4.0f);
		}
		// One pointer from device PAD with the joystick as source, carrying the axis values set
		// above.
		view.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {pointer},
				new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0));
	}

	private void idleMoga() {
		// MOGA events are handled on mControllHand's looper, so it must be run before their
		// results are checked.
		shadowOf(MogaController.mControllHand.getLooper()).idle();
	}

	@Test
	public void hidControllerReachesTheEngine() {
		plugPad(true);
		press(KeyEvent.KEYCODE_DPAD_UP);
		press(KeyEvent.KEYCODE_BUTTON_A);
		key(PAD, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.ACTION_DOWN, 0);
		key(PAD, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.ACTION_DOWN, 1);
		key(PAD, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.ACTION_DOWN, 0);
		press(KeyEvent.KEYCODE_BUTTON_START);
		move(MotionEvent.AXIS_HAT_X, -4);
		move(MotionEvent.AXIS_HAT_X, 0);
		// The last key comes from device 0, not the pad, and reaches the engine as 19,
		// KEYCODE_DPAD_UP's own value.
		key(0, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN, 0);
		assertEquals("[safeKeyEvent[1062, 0, true], safeKeyEvent[1062, 0, false], safeKeyEvent[1037, 0, true], safeKeyEvent[1037, 0, false],"
				+ " safeKeyEvent[1070, 0, true], safeKeyEvent[1032, 0, true], safeKeyEvent[1032, 0, false],"
				+ " safeKeyEvent[1061, 0, true], safeKeyEvent[1061, 0, false], safeKeyEvent[19, 0, true]]",
				Engine.calls("safeKeyEvent").toString());

		BuildConfig.m_bPollingModeController = false;
		move(MotionEvent.AXIS_X, 2, MotionEvent.AXIS_Y, -2);
		move(MotionEvent.AXIS_X, 2, MotionEvent.AXIS_Y, -2, MotionEvent.AXIS_RZ, 1);
		// The second move repeats X and Y, and only one more event follows, for stick 1 with the
		// RZ value 0.25.
		assertEquals("[onJoystickEvent[0, 0.5, -0.5], onJoystickEvent[1, 0.0, 0.25]]", Engine.calls("onJoystickEvent").toString());

		plugPad(false);
		// The log holds both plug events: the plug-in from the start of the test, then the
		// removal.
		assertEquals("[onStateEvent[3, 1, true], onStateEvent[3, 0, true]]", Engine.calls("onStateEvent").toString());
	}

	@Test
	public void mogaControllerReachesTheEngineThroughControllerManager() {
		Controller.connect(Controller.ACTION_VERSION_MOGAPRO);
		idleMoga();
		Controller.press(KeyEvent.KEYCODE_BUTTON_A, com.bda.controller.KeyEvent.ACTION_DOWN);
		Controller.press(KeyEvent.KEYCODE_BUTTON_A, com.bda.controller.KeyEvent.ACTION_UP);
		idleMoga();
		// The A button reaches the engine as 96, KEYCODE_BUTTON_A's own value.
		assertEquals("[safeKeyEvent[96, 0, true], safeKeyEvent[96, 0, false]]", Engine.calls("safeKeyEvent").toString());

		Controller.move(0.5f, -0.5f, 0, 0);
		idleMoga();
		// Joystick values are sent from onFrameUpdate, not when the move arrives; the third frame,
		// with the stick still at zero, adds nothing.
		ControllerManager.onFrameUpdate();
		Controller.move(0, 0, 0, 0);
		idleMoga();
		ControllerManager.onFrameUpdate();
		ControllerManager.onFrameUpdate();
		assertEquals("[onJoystickEvent[0, 0.5, -0.5], onJoystickEvent[0, 0.0, 0.0]]", Engine.calls("onJoystickEvent").toString());

		Controller.setPowerLow(true);
		idleMoga();
		// Both the connection and the drop in power are reported as state events.
		assertEquals("[onStateEvent[1, 1, true], onStateEvent[1, 3, true]]", Engine.calls("onStateEvent").toString());

		// Power recovers and goes low again: the second drop is reported too.
		Controller.setPowerLow(false);
		Controller.setPowerLow(true);
		idleMoga();
		// Three events in all means the recovery in between adds none of its own.
		assertEquals(3, Engine.calls("onStateEvent").size());
	}

	@Test
	public void queriesAnswerForTheConnectedControllers() {
		assertFalse(ControllerManager.isAnyControllerConnected());
		assertFalse(NwControllerManager.isAnyControllerConnected());

		Controller.connect(Controller.ACTION_VERSION_MOGA);
		Controller.setPowerLow(true);
		idleMoga();
		// The plain MOGA version counts as the pocket type, not the pro.
		assertTrue(ControllerManager.isControllerConnected(ControllerManager.CONTROLLER_TYPE_MOGA_POCKET));
		assertFalse(ControllerManager.isControllerConnected(ControllerManager.CONTROLLER_TYPE_MOGA_PRO));
		assertTrue(ControllerManager.isAnyControllerConnected());
		assertTrue(ControllerManager.isPowerLowState(ControllerManager.CONTROLLER_TYPE_MOGA_POCKET));
		assertFalse(ControllerManager.isPowerLowState(ControllerManager.CONTROLLER_TYPE_SAMSUNG));

		plugPad(true);
		// The HID pad answers as type 3 in NwControllerManager but not as the MOGA pocket type.
		assertTrue(NwControllerManager.isControllerConnected(3));
		assertFalse(NwControllerManager.isControllerConnected(ControllerManager.CONTROLLER_TYPE_MOGA_POCKET));
		assertTrue(NwControllerManager.isAnyControllerConnected());

		// Cleared so only the forced events are in the log.
		Engine.reset();
		ControllerManager.forceSendControllerStateChanged();
		NwControllerManager.forceSendControllerStateChanged();
		// Each manager sends one state event for its own connected controller.
		assertEquals("[onStateEvent[0, 1, true], onStateEvent[3, 1, true]]", Engine.calls("onStateEvent").toString());
	}
}
