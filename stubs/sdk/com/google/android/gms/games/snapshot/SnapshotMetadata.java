// Stand-in for Google Play services: a saved game's description and last change.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {

	final String description;
	final long lastModifiedTimestamp;

	SnapshotMetadata(String description, long lastModifiedTimestamp) {
		this.description = description;
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}
}
