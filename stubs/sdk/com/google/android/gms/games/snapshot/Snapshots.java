// Stand-in for Google Play services' Snapshots API (saved games): the player's saved games, by
// name, kept in memory.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public class Snapshots {

	public interface OpenSnapshotResult extends Result {
		Snapshot getSnapshot();

		Snapshot getConflictingSnapshot();

		String getConflictId();
	}

	private static final class Opened implements OpenSnapshotResult {
		private final Status status;
		private final Snapshot snapshot;

		Opened(int statusCode, Snapshot snapshot) {
			this.status = new Status(statusCode);
			this.snapshot = snapshot;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		@Override
		public Snapshot getSnapshot() {
			return snapshot;
		}

		@Override
		public Snapshot getConflictingSnapshot() {
			return null;
		}

		@Override
		public String getConflictId() {
			return null;
		}
	}

	private final Map<String, SnapshotMetadata> saved = new HashMap<String, SnapshotMetadata>();

	public synchronized void reset() {
		saved.clear();
	}

	public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
		Games.checkConnected(client);
		SnapshotMetadata metadata = saved.get(name);
		if (metadata == null && !createIfNotFound) {
			return new PendingResult<OpenSnapshotResult>(new Opened(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null));
		}
		if (metadata == null) {
			metadata = new SnapshotMetadata("", System.currentTimeMillis());
			saved.put(name, metadata);
		}
		return new PendingResult<OpenSnapshotResult>(new Opened(GamesStatusCodes.STATUS_OK, new Snapshot(name, metadata)));
	}

	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		Games.checkConnected(client);
		saved.put(snapshot.name, snapshot.getMetadata());
		return new PendingResult<OpenSnapshotResult>(new Opened(GamesStatusCodes.STATUS_OK, snapshot));
	}

	public synchronized PendingResult<Status> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		Games.checkConnected(client);
		saved.put(snapshot.name, new SnapshotMetadata(change.description, System.currentTimeMillis()));
		return new PendingResult<Status>(new Status(GamesStatusCodes.STATUS_OK));
	}
}
