// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: an achievement: a() id, b() title, c() unlocked, d() progress in
// percent.
package com.amazon.ags.api.achievements;

public class Achievement {

	private final String id;
	private final String title;
	float progress;

	Achievement(String id, String title, float progress) {
		this.id = id;
		this.title = title;
		this.progress = progress;
	}

	public String a() {
		return id;
	}

	public String b() {
		return title;
	}

	public boolean c() {
		return progress >= 100;
	}

	public float d() {
		return progress;
	}
}
