// Stand-in for the Fyber SDK's log listener (obfuscated name; an ad service this build cannot reach).
package com.fyber.utils;

public interface b_2 {
	void log(a_2.a_3 level, String tag, String message, Exception exception);
}
