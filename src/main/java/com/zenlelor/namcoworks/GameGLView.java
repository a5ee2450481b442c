package com.zenlelor.namcoworks;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

import com.zenlelor.controllers.ControllerManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view. Drawing and input handling belong to the native engine: the renderer hands
 * each frame to it, and keys, joysticks and controller states go to it through the native methods.
 */
public class GameGLView extends GLSurfaceView {

	public GameGLView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				nativeResize(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				ControllerManager.onFrameUpdate();
				nativeRender();
			}
		});
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		safeKeyEvent(keyCode, 0, true);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		safeKeyEvent(keyCode, 0, false);
		return true;
	}

	public native void safeKeyEvent(int keyCode, int unused, boolean pressed);

	/** joystickIndex 0 is the left stick, 1 the right. */
	public native void onJoystickEvent(int joystickIndex, float x, float y);

	public native boolean PMInGame();

	public native boolean PMInPauseMenu();

	public native void onStateEvent(int controllerType, int state, boolean showPopupImmediately);

	public native void nativeResize(int width, int height);

	public native void nativeRender();
}
