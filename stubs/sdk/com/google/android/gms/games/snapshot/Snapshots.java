// Stand-in for Google Play services' Snapshots API (saved games): the player's saved games, by
// name, kept in memory with their metadata and contents. A version saved on another of the
// player's devices (saveOnOtherDevice) is not merged: each open meets the oldest such version as a
// conflict until the game resolves it by choosing the snapshot to keep; the conflict id is the
// saved game's name.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.LinkedList;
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
		private final Snapshot conflicting;

		Opened(int statusCode, Snapshot snapshot, Snapshot conflicting) {
			this.status = new Status(statusCode);
			this.snapshot = snapshot;
			this.conflicting = conflicting;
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
			return conflicting;
		}

		@Override
		public String getConflictId() {
			return conflicting == null ? null : conflicting.name;
		}
	}

	private final Map<String, Snapshot> saved = new HashMap<String, Snapshot>();
	private final Map<String, LinkedList<Snapshot>> unmerged = new HashMap<String, LinkedList<Snapshot>>();

	public synchronized void reset() {
		saved.clear();
		unmerged.clear();
	}

	/** The player saved this version of the game on another device, at lastModified (ms). */
	public synchronized void saveOnOtherDevice(String name, byte[] contents, long lastModified) {
		if (!unmerged.containsKey(name)) {
			unmerged.put(name, new LinkedList<Snapshot>());
		}
		unmerged.get(name).add(new Snapshot(name, new SnapshotMetadata("", lastModified), contents));
	}

	/** The contents the service holds for a saved game, null when there is none. */
	public synchronized byte[] savedContents(String name) {
		return saved.containsKey(name) ? saved.get(name).getSnapshotContents().readFully() : null;
	}

	public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
		Games.checkConnected(client);
		if (!saved.containsKey(name)) {
			if (!createIfNotFound) {
				return new PendingResult<OpenSnapshotResult>(new Opened(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null));
			}
			saved.put(name, new Snapshot(name, new SnapshotMetadata("", System.currentTimeMillis()), new byte[0]));
		}
		return new PendingResult<OpenSnapshotResult>(opened(name));
	}

	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		Games.checkConnected(client);
		unmerged.get(conflictId).removeFirst();
		saved.put(conflictId, new Snapshot(conflictId, snapshot.getMetadata(), snapshot.getSnapshotContents().readFully()));
		return new PendingResult<OpenSnapshotResult>(opened(conflictId));
	}

	public synchronized PendingResult<Status> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		Games.checkConnected(client);
		saved.put(snapshot.name, new Snapshot(snapshot.name, new SnapshotMetadata(change.description, System.currentTimeMillis()),
				snapshot.getSnapshotContents().readFully()));
		return new PendingResult<Status>(new Status(GamesStatusCodes.STATUS_OK));
	}

	/** The saved game opened: a copy of the service's, with the oldest unmerged version as a conflict. */
	private Opened opened(String name) {
		Snapshot current = saved.get(name);
		Snapshot copy = new Snapshot(name, current.getMetadata(), current.getSnapshotContents().readFully());
		LinkedList<Snapshot> others = unmerged.get(name);
		if (others != null && !others.isEmpty()) {
			return new Opened(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, copy, others.getFirst());
		}
		return new Opened(GamesStatusCodes.STATUS_OK, copy, null);
	}
}
