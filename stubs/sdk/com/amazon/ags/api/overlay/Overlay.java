// Stand-in for Amazon GameCircle (a game service no reachable registry serves): an overlay over
// the game, a plain dialog with its title. The answer to showing it comes when it closes.
package com.amazon.ags.api.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;

public final class Overlay {

	private Overlay() {
	}

	public static AGResponseHandle<RequestResponse> show(final Activity activity, final String title) {
		final AGResponseHandle<RequestResponse> handle = new AGResponseHandle<RequestResponse>();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new Dialog(activity);
				dialog.setTitle(title);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface closed) {
						handle.answer(new RequestResponse(ErrorCode.NONE));
					}
				});
				dialog.show();
			}
		});
		return handle;
	}
}
