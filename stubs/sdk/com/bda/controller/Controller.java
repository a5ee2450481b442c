// Stand-in for the MOGA controller SDK (a device's service that no registry serves). Controller
// carries both the SDK's names (MogaController calls them) and its obfuscated ones
// (MogaNwInputController calls them). It also plays the device, one controller at most: there is
// none until a call to connect(version) connects one; then press, move, setPowerLow and disconnect
// change its state and send the events to the listener of each Controller that is bound (init),
// not paused and not exited, on the listener's Handler, or at once when it gave none.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Controller {

	public static final int ACTION_DISCONNECTED = 0;
	public static final int ACTION_CONNECTED = 1;
	public static final int ACTION_CONNECTING = 2;
	public static final int ACTION_FALSE = 0;
	public static final int ACTION_TRUE = 1;
	public static final int ACTION_VERSION_MOGA = 0;
	public static final int ACTION_VERSION_MOGAPRO = 1;
	public static final int STATE_CONNECTION = 1;
	public static final int STATE_POWER_LOW = 2;
	public static final int STATE_CURRENT_PRODUCT_VERSION = 4;

	// The device, shared by every Controller.
	private static int connection = ACTION_DISCONNECTED;
	private static int powerLow = ACTION_FALSE;
	private static int version = ACTION_VERSION_MOGA;
	private static final HashMap<Integer, Float> axes = new HashMap<Integer, Float>();
	private static final HashSet<Integer> keysDown = new HashSet<Integer>();
	private static final List<Controller> bound = new ArrayList<Controller>();

	private ControllerListener listener;
	private Handler handler;
	private boolean paused;

	private Controller() {
	}

	public static Controller getInstance(Context context) {
		return new Controller();
	}

	public void init() {
		synchronized (bound) {
			bound.add(this);
		}
	}

	public void setListener(ControllerListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	/** The value of a STATE_* state: an ACTION_* value. */
	public int getState(int state) {
		switch (state) {
			case STATE_CONNECTION:
				return connection;
			case STATE_POWER_LOW:
				return powerLow;
			case STATE_CURRENT_PRODUCT_VERSION:
				return version;
		}
		return 0;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public void exit() {
		synchronized (bound) {
			bound.remove(this);
		}
	}

	// The obfuscated names: the same members, and two that only MogaNwInputController calls.

	public static Controller a(Context context) {
		return getInstance(context);
	}

	public void b() {
		init();
	}

	public void a(ControllerListener listener, Handler handler) {
		setListener(listener, handler);
	}

	public int c(int state) {
		return getState(state);
	}

	/** getAxisValue */
	public float a(int axis) {
		synchronized (axes) {
			Float value = axes.get(axis);
			return value == null ? 0.0f : value;
		}
	}

	/** getKeyCode: KeyEvent.ACTION_DOWN while the button with this key code is held, else KeyEvent.ACTION_UP. */
	public int b(int keyCode) {
		synchronized (keysDown) {
			return keysDown.contains(keyCode) ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
		}
	}

	public void c() {
		onPause();
	}

	public void d() {
		onResume();
	}

	public void a() {
		exit();
	}

	// The device's side.

	/** Connects a controller of this product version (ACTION_VERSION_MOGA or ACTION_VERSION_MOGAPRO). */
	public static void connect(int productVersion) {
		version = productVersion;
		send(new StateEvent(STATE_CURRENT_PRODUCT_VERSION, productVersion));
		connection = ACTION_CONNECTED;
		send(new StateEvent(STATE_CONNECTION, ACTION_CONNECTED));
	}

	/** The controller goes: its buttons, sticks and power state are cleared. */
	public static void disconnect() {
		synchronized (axes) {
			axes.clear();
		}
		synchronized (keysDown) {
			keysDown.clear();
		}
		powerLow = ACTION_FALSE;
		connection = ACTION_DISCONNECTED;
		send(new StateEvent(STATE_CONNECTION, ACTION_DISCONNECTED));
	}

	/** A button (an Android key code) goes down or up (KeyEvent.ACTION_DOWN or ACTION_UP). */
	public static void press(int keyCode, int action) {
		synchronized (keysDown) {
			if (action == KeyEvent.ACTION_DOWN) {
				keysDown.add(keyCode);
			} else {
				keysDown.remove(keyCode);
			}
		}
		send(new KeyEvent(keyCode, action));
	}

	/** The sticks move to these positions: the left one to x, y, the right one to z, rz. */
	public static void move(float x, float y, float z, float rz) {
		MotionEvent event;
		synchronized (axes) {
			axes.put(MotionEvent.AXIS_X, x);
			axes.put(MotionEvent.AXIS_Y, y);
			axes.put(MotionEvent.AXIS_Z, z);
			axes.put(MotionEvent.AXIS_RZ, rz);
			event = new MotionEvent(axes);
		}
		send(event);
	}

	public static void setPowerLow(boolean low) {
		powerLow = low ? ACTION_TRUE : ACTION_FALSE;
		send(new StateEvent(STATE_POWER_LOW, powerLow));
	}

	private static void send(final Object event) {
		List<Controller> controllers;
		synchronized (bound) {
			controllers = new ArrayList<Controller>(bound);
		}
		for (Controller controller : controllers) {
			final ControllerListener listener = controller.listener;
			if (listener == null || controller.paused) {
				continue;
			}
			Runnable delivery = new Runnable() {
				@Override
				public void run() {
					if (event instanceof KeyEvent) {
						listener.onKeyEvent((KeyEvent) event);
					} else if (event instanceof MotionEvent) {
						listener.onMotionEvent((MotionEvent) event);
					} else {
						listener.onStateEvent((StateEvent) event);
					}
				}
			};
			if (controller.handler != null) {
				controller.handler.post(delivery);
			} else {
				delivery.run();
			}
		}
	}
}
