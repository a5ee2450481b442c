// The device launcher: the only start code outside the project. It runs the launcher activity main
// under Robolectric through its whole lifecycle and prints the app's log, the engine's calls among it.
// Run it with the README's start command.
package com.zenlelor.engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zenlelor.namcoworks.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceLauncher {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		// The device is online: its sticky connectivity broadcast reaches every listener that registers.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ActivityController<main> controller = Robolectric.buildActivity(main.class);
		controller.create().start().resume();
		System.out.println("launcher: main created and resumed");
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		System.out.println("launcher: main destroyed");
	}
}
