// Stand-in for the licensing library's ServerManagedPolicy, which keeps the licence server's answers.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
	}
}
