// Stand-in for the Facebook SDK: hands the activity results of Facebook dialogs to the handler
// registered for their request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	interface ResultHandler {
		void onResult(int resultCode, Intent data);
	}

	final class Factory {
		public static CallbackManager create() {
			return new Registry();
		}
	}

	final class Registry implements CallbackManager {
		private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

		public void register(int requestCode, ResultHandler handler) {
			handlers.put(requestCode, handler);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			ResultHandler handler = handlers.get(requestCode);
			if (handler == null) {
				return false;
			}
			handler.onResult(resultCode, data);
			return true;
		}
	}
}
