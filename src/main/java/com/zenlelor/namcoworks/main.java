package com.zenlelor.namcoworks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vellafen.utils.NwltPlatformInfoData;
import com.zenlelor.iap.IAPManager;
import com.zenlelor.network.NetworkObserver;

/**
 * The launcher activity. It loads the engine, holds the GL view in its layout and calls each
 * part's lifecycle hooks in the order the parts ask for.
 */
public class main extends Activity {

	public static main instance = null;
	public static boolean m_bTrackNetworkChange = false;

	public RelativeLayout rl;
	public GameGLView mGLView;

	static {
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		CrashlyticsInit.Init(this);
		FlurryManager.SetContext(this);

		rl = new RelativeLayout(this);
		mGLView = new GameGLView(this);
		rl.addView(mGLView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(rl);
		AdManagerBridge.initNMA();

		NwltPlatformInfoData.initMainActivity(this);
		IAPManager.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManagerBridge.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AdManagerBridge.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		NetworkObserver.onResume(this);
		AdManagerBridge.onResume();
		FlurryManager.onResume();
	}

	@Override
	protected void onPause() {
		NetworkObserver.onPause();
		AdManagerBridge.onPause();
		FlurryManager.onPause();
		mGLView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		NetworkObserver.onDestroy();
		AdManagerBridge.onDestroy();
		FlurryManager.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IAPManager.onActivityResult(requestCode, resultCode, data);
	}

	/** A controller's state (0 disconnected, 1 connected, 2 connecting, 3 power low) for the engine. */
	public void onStateEvent(int controllerType, int state, boolean showPopupImmediately) {
		mGLView.onStateEvent(controllerType, state, showPopupImmediately);
	}
}
