// Stand-in for the Facebook SDK: what a dialog shows. Its screen gets it as extras.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {

	/** The extras of the dialog's screen; a FacebookException when this cannot be shown. */
	public abstract Bundle toExtras();
}
