// Part of the engine stand-in: the GL view's native methods. The engine's renderer draws nothing here.
package com.zenlelor.engine;

import com.zenlelor.namcoworks.GameGLView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GameGLView.class)
public class ShadowGameGLView extends ShadowGLSurfaceView {

	/** Whether the game is in play or in its pause menu, as the engine would answer. */
	public static boolean inGame = true;
	public static boolean inPauseMenu = false;

	@Implementation
	protected void safeKeyEvent(int keyCode, int unused, boolean pressed) {
		Engine.record("safeKeyEvent", keyCode, unused, pressed);
	}

	@Implementation
	protected void onJoystickEvent(int joystickIndex, float x, float y) {
		Engine.record("onJoystickEvent", joystickIndex, x, y);
	}

	@Implementation
	protected boolean PMInGame() {
		Engine.record("PMInGame");
		return inGame;
	}

	@Implementation
	protected boolean PMInPauseMenu() {
		Engine.record("PMInPauseMenu");
		return inPauseMenu;
	}

	@Implementation
	protected void onStateEvent(int controllerType, int state, boolean showPopupImmediately) {
		Engine.record("onStateEvent", controllerType, state, showPopupImmediately);
	}

	@Implementation
	protected void nativeResize(int width, int height) {
		Engine.record("nativeResize", width, height);
	}

	@Implementation
	protected void nativeRender() {
		Engine.record("nativeRender");
	}
}
