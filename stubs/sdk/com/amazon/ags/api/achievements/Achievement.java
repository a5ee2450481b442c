// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: an achievement: a() id, b() title, c() unlocked, d() progress in percent.
package com.amazon.ags.api.achievements;

public interface Achievement {
	String a();

	String b();

	boolean c();

	float d();
}
