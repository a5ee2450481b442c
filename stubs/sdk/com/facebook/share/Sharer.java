// Stand-in for the Facebook SDK: sharing, and the outcome of a finished share.
package com.facebook.share;

public interface Sharer {

	final class Result {
	}
}
