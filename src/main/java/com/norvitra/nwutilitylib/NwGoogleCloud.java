/*
 * Saves and loads byte data in Google Play Games snapshots and reports Google sign-in results to a
 * utility delegate. initCloud must run first: it stores the activity and delegate in static fields
 * that onCreate and the delegate callbacks read. The API client is fetched from NwLoginLib on
 * every use. readData opens the named snapshot on an AsyncTask worker and reports the bytes or an
 * error to the delegate from that thread. WriteFile opens the snapshot on a worker, then on a new
 * thread processSnapshotOpenResult writes it directly or resolves conflicts by keeping the newer
 * copy, for a bounded number of rounds.
 */
package com.norvitra.nwutilitylib;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.norvitra.Utils.NwUtilityLibConstants;
import com.norvitra.Utils.NwUtilityLibError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwloginlib.NwLoginLibConstants;
import com.vellafen.nwloginlib.NwLoginLibDelegate;

import java.util.Calendar;

public class NwGoogleCloud extends Activity implements NwLoginLibDelegate {

    private static final String TAG = "GoogleCloud";

    static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

    /**
     * Static so that every NwGoogleCloud object, including one the system might create as an
     * Activity, sees the values set by initCloud.
     */
    private static Activity mAppActivity;
    private static NwUtilityLibDelegate mUtilityDelegate;

    private static final int RC_REQUEST_SIGN_IN = 9001;
    private static NwGoogleCloud s_sharedInstance = null;

    public static void initCloud(Activity activity, NwUtilityLibDelegate delegate) {
        mAppActivity = activity;
        mUtilityDelegate = delegate;
    }

    public static NwGoogleCloud sharedInstance() {
        if (null == s_sharedInstance) {
            s_sharedInstance = new NwGoogleCloud();
        }
        return s_sharedInstance;
    }

    public boolean isLoggedInToGoogle() {
        // Asks the login library on each call; nothing about login state is cached in this class.
        return NwLoginLib.sharedInstance().isManagerLoggedIn(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE);
    }

    public void readData(final String filename) {

        final GoogleApiClient apiClient = getApiClient();
        if (null == apiClient) {
            Log.e(TAG, "readData: null google api client");
        } else {
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... params) {
                    Log.i(TAG, "Opening snapshot " + filename);
                    // await() blocks until the open finishes, which is why it runs in
                    // doInBackground; passing true creates the snapshot if it does not exist.
                    Snapshots.OpenSnapshotResult result = Games.Snapshots.open(getApiClient(), filename, true).await();
                    int status = result.getStatus().getStatusCode();

                    if (status == GamesStatusCodes.STATUS_OK) {
                        // readFully returns the whole stored contents as a single byte array.
                        byte[] data = result.getSnapshot().getSnapshotContents().readFully();

                        if (null == mUtilityDelegate) {
                            Log.e(TAG, "delegate is null. You will not receive any callback");
                        } else {
                            // Called on the background thread, not the UI thread; a null error
                            // marks success.
                            mUtilityDelegate.ReadDataFromCloudCallback(data, null);
                        }

                    } else {
                        Log.e(TAG, "Error while loading: " + status);

                        if (null == mUtilityDelegate) {
                            Log.e(TAG, "delegate is null. You will not receive any callback");
                        } else {
                            // The status code is folded into the message, and the error is typed
                            // as unknown whatever the code was; data is null in this case.
                            NwUtilityLibError error = new NwUtilityLibError("Reading data returned with code " + status, NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE.NW_UTILITY_UNKNOWN_ERROR);
                            mUtilityDelegate.ReadDataFromCloudCallback(null, error);
                        }

                    }

                    // The status is returned so that onPostExecute can log it on the UI thread.
                    return status;
                }

                @Override
                protected void onPostExecute(Integer status) {
                    Log.i(TAG, "Snapshot loaded: " + status);

                    // Display info for debug
                    if (status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND) {
                        Log.i(TAG, "Error: Snapshot not found");
                    } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
                        Log.i(TAG, "Error: Snapshot contents unavailable");
                    } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE) {
                        Log.i(TAG, "Error: Snapshot folder unavailable");
                    }

                    publishProgress();
                }
            }.execute();
        }
    }

    /**
     * Gives the delegate no callback about the outcome; success and failure appear only in the
     * log.
     */
    public void WriteFile(final String filename, final byte[] data) {

        final GoogleApiClient apiClient = getApiClient();
        if (null == apiClient) {
            Log.e(TAG, "WriteFile: null google api client. File will not be written");
        } else {
            new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {

                @Override
                protected Snapshots.OpenSnapshotResult doInBackground(Void... params) {
                    // Blocking open with create-if-missing, run off the UI thread.
                    return Games.Snapshots.open(getApiClient(), filename, true).await();
                }

                @Override
                protected void onPostExecute(final Snapshots.OpenSnapshotResult result) {
                    // onPostExecute runs on the UI thread, while processing may block on
                    // resolveConflict().await(), so that work is moved to a new thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Starts with a retry count of 0, so the first pass is counted as
                            // attempt 1.
                            processSnapshotOpenResult(result, 0, data);
                        }
                    }).start();
                }
            }.execute();
        }
    }

    void processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount, byte[] data) {

        if (null == result) {
            Log.e(TAG, "processSnapshotOpenResult: null result");
            return;
        } else {
            // Incremented before the status is checked, so the value tested below counts the
            // current attempt.
            retryCount++;
            int status = result.getStatus().getStatusCode();

            Log.i(TAG, "Save Result status: " + status);

            if (status == GamesStatusCodes.STATUS_OK) {

                writeSnapshot(result.getSnapshot(), data);
            } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {

                // With contents unavailable it still tries to write the returned snapshot;
                // writeSnapshot stops if that snapshot is null.
                writeSnapshot(result.getSnapshot(), data);
            } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {

                Snapshot snapshot = result.getSnapshot();
                Snapshot snapshotConflict = result.getConflictingSnapshot();

                // Each of these checks returns without writing, so a conflict missing any piece is
                // dropped and only logged.
                if (null == snapshotConflict) {
                    Log.i(TAG, "processSnapshotOpenResult: null conflicting snapshot");
                    return;
                }

                if (null == snapshot.getMetadata()) {
                    Log.i(TAG, "processSnapshotOpenResult: null snapshot metadata.");
                    return;
                }

                if (null == snapshotConflict.getMetadata()) {
                    Log.i(TAG, "processSnapshotOpenResult: null conflicting snapshot metadata.");
                    return;
                }

                Snapshot resolvedSnapshot = snapshot;
                // A strict less-than keeps the opened snapshot on a tie: timestamps 1000 and 2000
                // choose the conflicting copy, while equal timestamps keep the original.
                if (snapshot.getMetadata().getLastModifiedTimestamp() < snapshotConflict.getMetadata().getLastModifiedTimestamp() ) {
                    resolvedSnapshot = snapshotConflict;
                }

                if (null == getApiClient()) {
                    Log.e(TAG, "processSnapshotOpenResult: Null google api client;");
                    return;
                }

                // resolveConflict needs the conflict id, so without one there is nothing to
                // resolve.
                if (null == result.getConflictId()) {
                    Log.e(TAG, "processSnapshotOpenResult: null conflict id");
                    return;
                }

                // Resolve between conflicts by selecting the newest of the conflicting snapshots.
                Snapshots.OpenSnapshotResult openResult = Games.Snapshots.resolveConflict(getApiClient(), result.getConflictId(), resolvedSnapshot).await();

                // Trace from retryCount 0: passes 1 and 2 resolve and recurse; pass 3 resolves a
                // third time, then logs the failure and drops that last result without writing it.
                if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                    // Recursively attempt again
                    processSnapshotOpenResult(openResult, retryCount, data);
                } else {
                    Log.e(TAG, "Could not resolve snapshot conflicts");
                }
            }
        }
    }

    /**
     * Runs on a worker thread; it has no return value and no delegate callback, so failures
     * surface only in the log.
     */
    private void writeSnapshot(Snapshot snapshot, byte[] data) {

        if (null == snapshot) {
            Log.e(TAG, "writeSnapshot: null snapshot; writing stopped");
            return;
        }

        // Null or zero-length data stops the write, so an empty array never replaces existing
        // cloud contents.
        if (null != data && data.length > 0) {
            // Save the snapshot.
            try {
                // The description carries the current local time as text, so the stored metadata
                // shows when the data was last saved.
                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                        .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                        .build();
                Log.d(TAG, snapshot.toString());
                snapshot.getSnapshotContents().writeBytes(data);
                // The returned pending result is not awaited, so whether the commit succeeded is
                // never checked here.
                Games.Snapshots.commitAndClose(getApiClient(), snapshot, metadataChange);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        } else {
            Log.e(TAG, "writeSnapshot: null data; writing stopped");
        }

    }

    public GoogleApiClient getApiClient(){
        // Always fetches the current client from the login library instead of holding a reference.
        return NwLoginLib.getGoogleApiClient();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Uses the activity stored by initCloud rather than this object, so initCloud must have
        // run before this is called.
        NwLoginLib.sharedInstance().onCreateGoogleClient(mAppActivity, true);
    }


    public void signIn () {
        // Registers this object as the login delegate; the result comes back through
        // nwLogInFinishedCallback.
        NwLoginLib.sharedInstance().requestLoginForObject(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE, this, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Passes the activity result on so the login library can complete the sign-in flow it
        // started.
        NwLoginLib.sharedInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type nwLoginServiceManager_type, boolean success, NwLoginLibDelegate.NW_LOGIN_STATUS nw_login_status) {

        // A null error tells the delegate that sign-in succeeded; on failure the error is typed as
        // server-failed-to-process.
        if (null != mUtilityDelegate) {
            if (!success) {

                NwUtilityLibError error = new NwUtilityLibError("Sign in failed with code " + success, NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE.NW_UTILITY_SERVER_FAILED_TO_PROCESS_REQUEST);
                mUtilityDelegate.SignInToGoogleCallback(error);
            } else {
                mUtilityDelegate.SignInToGoogleCallback(null);
            }
        } else {
            Log.e(TAG, "utilityLib delegate is null");
        }

    }
}
