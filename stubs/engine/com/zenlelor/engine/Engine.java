// Stand-in for the game's native engine (C++ through JNI, not part of this project): the shadows
// in this package take its native methods, log each call under the tag "Engine" and record it here.
package com.zenlelor.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;

public final class Engine {

	/** One native call: its method name and arguments. */
	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			return name + Arrays.deepToString(args);
		}
	}

	private static final List<Call> calls = new ArrayList<Call>();

	public static void record(String name, Object... args) {
		Call call = new Call(name, args);
		synchronized (calls) {
			calls.add(call);
		}
		Log.i("Engine", call.toString());
	}

	/** The calls made so far, oldest first. */
	public static List<Call> calls() {
		synchronized (calls) {
			return new ArrayList<Call>(calls);
		}
	}

	/** The calls made so far to the named native method. */
	public static List<Call> calls(String name) {
		List<Call> named = new ArrayList<Call>();
		for (Call call : calls()) {
			if (call.name.equals(name)) {
				named.add(call);
			}
		}
		return named;
	}

	/** The count-th call to the named native method, once a worker thread has made it; it must be the last so far. */
	public static Call await(String name, int count) throws InterruptedException {
		for (int i = 0; i < 500 && calls(name).size() < count; i++) {
			Thread.sleep(20);
		}
		List<Call> named = calls(name);
		Assert.assertEquals(count, named.size());
		return named.get(count - 1);
	}

	public static void reset() {
		synchronized (calls) {
			calls.clear();
		}
	}
}
