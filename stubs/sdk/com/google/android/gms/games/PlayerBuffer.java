// Stand-in for Google Play services: players a load returned.
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

public class PlayerBuffer {

	private final List<Player> players;

	public PlayerBuffer(List<Player> players) {
		this.players = new ArrayList<Player>(players);
	}

	public int getCount() {
		return players.size();
	}

	public Player get(int index) {
		return players.get(index);
	}

	public void release() {
		players.clear();
	}
}
