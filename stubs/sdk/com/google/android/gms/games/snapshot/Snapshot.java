// Stand-in for Google Play services: an opened saved game, its metadata and its contents.
package com.google.android.gms.games.snapshot;

public class Snapshot {

	final String name;
	private final SnapshotMetadata metadata;
	private final SnapshotContents contents;

	Snapshot(String name, SnapshotMetadata metadata, byte[] contents) {
		this.name = name;
		this.metadata = metadata;
		this.contents = new SnapshotContents(contents);
	}

	public SnapshotMetadata getMetadata() {
		return metadata;
	}

	public SnapshotContents getSnapshotContents() {
		return contents;
	}

	@Override
	public String toString() {
		return "Snapshot{" + name + ", " + metadata.description + "}";
	}
}
