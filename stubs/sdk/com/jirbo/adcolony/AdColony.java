// Stand-in for the AdColony SDK (an ad network this build cannot reach), configured once the Fyber
// stand-in's session has started, as a network Fyber mediates. It keeps the pause and resume calls
// it is given.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdColony {

	/** Each pause and resume call, as its method name. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static boolean isConfigured() {
		return com.fyber.a_2.started != null;
	}

	public static void pause() {
		calls.add("pause");
	}

	public static void resume(Activity activity) {
		calls.add("resume");
	}
}
