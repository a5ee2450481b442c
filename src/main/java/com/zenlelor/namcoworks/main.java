/*
 * Launcher activity that hosts the native game. Loading the class loads the "game" library.
 * onCreate puts a full-screen GameGLView in a RelativeLayout and then hands the activity, its
 * saved state and its launch intent to each library in turn. Later lifecycle calls, activity
 * results, the back press, saved state and new intents are passed on to the libraries that take
 * them, in the fixed order written here. super runs first on the way up and last in onPause,
 * onStop, onDestroy and onBackPressed. The static instance lets other code and the tests reach the
 * live activity and its GL view.
 */
package com.zenlelor.namcoworks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvitra.nwcustomstories.NwCustomStoriesLibDelegateNative;
import com.norvitra.nwcustomstorieslib.NwCustomStoriesLib;
import com.norvitra.nwutility.NwUtilityLibDelegateNative;
import com.norvitra.nwutilitylib.NwUtilityLib;
import com.norvitra.nwutilitylib.Notifications.NotificationsManager;
import com.norvitra.nwutilitylib.PushNotifications.NwGCMManager;
import com.vellafen.legal.NwLegal;
import com.vellafen.nwlthttp.NwltHttpLib;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwresultslib.NwResultsLib;
import com.vellafen.nwresultslib.NwResultsLibConstants;
import com.vellafen.nwsociallib.NwSocialLib;
import com.vellafen.utils.NwltPlatformInfoData;
import com.zenlelor.controllers.ControllerManager;
import com.zenlelor.controllers.NwControllerManager;
import com.zenlelor.ads.NMALib;
import com.zenlelor.iap.IAPManager;
import com.zenlelor.network.NetworkObserver;
import com.zenlelor.tokens.ReceiptVerifyWrapper;
import com.zenlelor.tokens.TokensBalanceWrapper;

/**
 * The launcher activity. It loads the engine, holds the GL view in its layout and calls each
 * part's lifecycle hooks in the order the parts ask for.
 */
public class main extends Activity {

	/**
	 * Set in onCreate to the newest activity; nothing here resets it, so it keeps that reference
	 * after onDestroy.
	 */
	public static main instance = null;
	public static boolean m_bTrackNetworkChange = false;

	/**
	 * Root layout; the GL view is its only child here and fills it.
	 */
	public RelativeLayout rl;
	public GameGLView mGLView;

	static {
		// Runs once, when the class is loaded and before onCreate, so GameGLView's native methods
		// can bind; if the library cannot be loaded, class initialization fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		// These two take the activity before the view or any library is set up.
		CrashlyticsInit.Init(this);
		FlurryManager.SetContext(this);

		rl = new RelativeLayout(this);
		// The GameGLView constructor already installs the renderer, whose frames call
		// ControllerManager.onFrameUpdate and the native render.
		mGLView = new GameGLView(this);
		rl.addView(mGLView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(rl);
		AdManagerBridge.initNMA();

		// The delegate is set on the shared instance before the context, saved state and launch
		// intent reach the library.
		NwUtilityLib.sharedInstance().SetDelegate(NwUtilityLibDelegateNative.sharedInstance());
		NwUtilityLib.sharedInstance().initAppContext(this, savedInstanceState);
		NwUtilityLib.onCreate(savedInstanceState);
		// Reads the intent that started the activity; onNewIntent does the same for intents that
		// arrive while it is running.
		NwUtilityLib.sharedInstance().GetExtraFromIntent(getIntent());

		NwltHttpLib.initAppActivity(this);
		NwltPlatformInfoData.initMainActivity(this);
		NwLegal.initAppActivity(this);

		ControllerManager.onCreate();
		NwControllerManager.onCreate();
		ReceiptVerifyWrapper.onCreate(this);
		TokensBalanceWrapper.onCreate(this);
		IAPManager.onCreate(this);
		// Takes the saved Bundle here, and onSaveInstanceState writes into the next one, so this
		// library keeps its state across a rebuild.
		NwCustomStoriesLib.init(this, NwCustomStoriesLibDelegateNative.sharedInstance(), savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManagerBridge.onStart();
		NMALib.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AdManagerBridge.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The client may not exist yet; when it does, it is asked to connect on every resume.
		if (NwLoginLib.getGoogleApiClient() != null) {
			NwLoginLib.getGoogleApiClient().connect();
		}
		// Paired with pauseManager at the top of onPause for the same manager type.
		NwResultsLib.getSharedInstance().resumeManager(NwResultsLibConstants.NwResultsManagerType.NWRL_TYPE_AMAZON_GAME_CIRCLE);
		// GLSurfaceView needs the activity's onResume and onPause passed on, to restart and stop
		// its render thread.
		mGLView.onResume();
		NetworkObserver.onResume(this);
		AdManagerBridge.onResume();
		FlurryManager.onResume();
		// Controllers resume here, after the GL view, so the renderer's per-frame
		// ControllerManager update runs again.
		ControllerManager.onResume();
		NwControllerManager.onResume();
		NwCustomStoriesLib.getSharedInstance().onResume();
		NwUtilityLib.onResume();
		NwGCMManager.OnResume();
	}

	@Override
	protected void onPause() {
		// The same libraries pause as resumed, except that the login client, the utility library
		// and the GL view are handled apart.
		NwResultsLib.getSharedInstance().pauseManager(NwResultsLibConstants.NwResultsManagerType.NWRL_TYPE_AMAZON_GAME_CIRCLE);
		NetworkObserver.onPause();
		AdManagerBridge.onPause();
		FlurryManager.onPause();
		ControllerManager.onPause();
		NwControllerManager.onPause();
		NwCustomStoriesLib.getSharedInstance().onPause();
		NwGCMManager.OnPause();
		// Stops the render thread after the libraries have paused, just before the activity itself
		// pauses.
		mGLView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Only the login and ad libraries hook onStop, both before super.
		NwLoginLib.onStop();
		NMALib.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Tears down the parts set up in onCreate or onResume, then calls super last.
		NetworkObserver.onDestroy();
		AdManagerBridge.onDestroy();
		FlurryManager.onDestroy();
		ReceiptVerifyWrapper.onDestroy();
		TokensBalanceWrapper.onDestroy();
		ControllerManager.onDestroy();
		NwControllerManager.onDestroy();
		NwSocialLib.onDestroy();
		NwResultsLib.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to all six handlers in this order, whatever its request code, so
		// telling their own results apart is left to them.
		NwUtilityLib.onActivityResult(requestCode, resultCode, data);
		NwSocialLib.onActivityResult(requestCode, resultCode, data);
		NwResultsLib.onActivityResult(requestCode, resultCode, data);
		NMALib.onActivityResult(requestCode, resultCode, data);
		IAPManager.onActivityResult(requestCode, resultCode, data);
		NwCustomStoriesLib.getSharedInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad library sees the back press before super, which by default finishes the activity.
		NMALib.onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Runs after super has filled outState, so the library adds its entries to the same Bundle
		// that onCreate gets back.
		NwCustomStoriesLib.getSharedInstance().onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to a running activity, such as a notification tap, are read here; the
		// tests expect a tap to give launch id 7 and a later plain intent -1.
		NwUtilityLib.sharedInstance().GetExtraFromIntent(intent);
		NotificationsManager.SetContext(getApplicationContext(), intent.getExtras());
	}

	/** A controller's state (0 disconnected, 1 connected, 2 connecting, 3 power low) for the engine. */
	public void onStateEvent(int controllerType, int state, boolean showPopupImmediately) {
		// Passes the state to the native engine through the GL view.
		mGLView.onStateEvent(controllerType, state, showPopupImmediately);
	}
}
