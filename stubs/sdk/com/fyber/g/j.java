// Stand-in for the Fyber SDK's virtual currency callback (obfuscated name; an ad service this
// build cannot reach).
package com.fyber.g;

public interface j {
	void onRequestError(g error);

	void onSuccess(com.fyber.d.b_2 response);

	void onError(com.fyber.d.a_2 error);
}
