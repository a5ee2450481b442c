// Stand-in for Google Play services: an opened saved game.
package com.google.android.gms.games.snapshot;

public class Snapshot {

	final String name;
	private final SnapshotMetadata metadata;

	Snapshot(String name, SnapshotMetadata metadata) {
		this.name = name;
		this.metadata = metadata;
	}

	public SnapshotMetadata getMetadata() {
		return metadata;
	}

	@Override
	public String toString() {
		return "Snapshot{" + name + ", " + metadata.description + "}";
	}
}
