// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: a pending response; a(callback) sets who receives it. The
// response comes on the main looper, as the service's answers come: at once for a request worked
// out when it is made, or when answer() is given later (an overlay answers when it closes).
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

public class AGResponseHandle<T extends RequestResponse> {

	private T response;
	private AGResponseCallback<T> callback;

	/** A handle whose response comes later, through answer(). */
	public AGResponseHandle() {
	}

	public AGResponseHandle(T response) {
		this.response = response;
	}

	public synchronized void a(AGResponseCallback<T> callback) {
		this.callback = callback;
		deliver();
	}

	public synchronized void answer(T response) {
		this.response = response;
		deliver();
	}

	private void deliver() {
		if (response == null || callback == null) {
			return;
		}
		final T answer = response;
		final AGResponseCallback<T> receiver = callback;
		callback = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				receiver.onComplete(answer);
			}
		});
	}
}
