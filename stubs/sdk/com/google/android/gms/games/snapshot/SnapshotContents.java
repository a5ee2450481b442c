// Stand-in for Google Play services: the bytes of an opened saved game. A write replaces them; they
// reach the service when the snapshot is committed.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {

	private byte[] bytes;

	SnapshotContents(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	public byte[] readFully() {
		return bytes.clone();
	}

	public boolean writeBytes(byte[] content) {
		bytes = content.clone();
		return true;
	}
}
