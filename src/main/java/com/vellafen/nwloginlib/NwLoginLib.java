package com.vellafen.nwloginlib;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for abstracting the login flow of different services
 * Request all login calls through the requestLoginForObject method
 *
 * Each login procedure maintains a login delegate which is used to send back the result of the operation
 *
 * prior to the first login operation the application must create a common login client.
 * NOTE : for google login onResume and onStop of the main activity should be set as follows
 *
 * @Override
 *     protected void onResume()
 *     {
 *       if( NwLoginLib.getGoogleApiClient() != null )
 *       {
 *         NwLoginLib.getGoogleApiClient().connect();
 *       }
 *       super.onResume();
 *       
 *     }
 *     @Override
 *     protected void onStop()
 *     {
 *       NwLoginLib.onStop();
 *       super.onStop();
 *     }
 *
 */
public class NwLoginLib implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
   
    /** The Tag to associate with this log entry. */
    private final String TAG = "LoginLib";
    /**
     * Created on first call. The Google client's connection callbacks go to whichever instance
     * called onCreateGoogleClient.
     */
    private static NwLoginLib sharedInstance;
    /**
     * Same value as Activity.RESULT_CANCELED. It is compared with the result code in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN_DENY = 0;
    /**
     * Same value as Activity.RESULT_OK.
     */
    private static final int RC_SIGN_IN_ACCEPT = -1;
    /**
     * Request code for Google resolution dialogs. Facebook's CallbackManager also receives it, so
     * the host activity's other request codes must differ from it.
     */
    private static final int RC_SIGN_IN_GOOGLE = 9001;
    /**
     * Shared by all instances and null until onCreateGoogleClient succeeds. Every Google entry
     * point reads it.
     */
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Kept by onConnectionFailed so googleLogin can restart the same resolution. It stays null
     * until the first failure that has a resolution.
     */
    private ConnectionResult mConnectionResult;
    /**
     * True from starting a resolution until the RC_SIGN_IN_GOOGLE result arrives, so only one
     * resolution dialog is started at a time.
     */
    private boolean mIntentInProgress;


    /**
     * Null until onCreateFacebookClient runs; onActivityResult forwards results only when it is
     * set.
     */
    private static CallbackManager facebookCallbackManager = null;

    /**
     * Both arrays are indexed by GetValue() and have length 5, so indices run 0 to 4. Slots for
     * services never set up stay null.
     */
    private static Activity[] clientActivities = new Activity[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_COUNT.GetValue()];
    private static NwLoginLibDelegate[] clientDelegates = new NwLoginLibDelegate[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_COUNT.GetValue()];

    /**
     * A pending permission request: the delegate plus a code, where -1 means none. While both are
     * set, the next Facebook result goes here instead of the login delegate, and then both are
     * cleared.
     */
    private static FacebookPermissionsDelegate permissionsDelegate = null;
    private static int permissionsOperationCode = -1;
    private static final  String[] APP_SCOPES = new String[]{"profile"};
    
    private static String VERSION = "1.1.0";
    
    public NwLoginLib()
    {
        Log.d("NwLoginLib", "NwLoginLib VERSION " + VERSION);
    }

    /**
     * Fetch a reference to the login manager
     * @return static reference to the login manager
     */
    public static NwLoginLib sharedInstance()
    {
        if(sharedInstance == null)
        {
            sharedInstance = new NwLoginLib();
        }
        return sharedInstance;
    }


 /**
  * Create a client endpoint object for google auth services
  * Currently this just sets up the login manager for google, although it could be expanded to cover other google services if needed.
  * @param currentActivity current activity of a client request
  * @param requestPropertyForDrive - for the cloud save service this also adds the Drive API and its app folder scope
  */
    public void onCreateGoogleClient(Activity currentActivity, boolean requestPropertyForDrive)
    {
       //create the google login object
       if (mGoogleApiClient != null)
       {
           // The first client is kept, so a later call cannot add Drive to it.
           Log.w(TAG, "Google client already created");
       }
       else if (currentActivity == null)
       {
           Log.e(TAG, "Login activity is null; Call will be ignored");
       }
       else
       {
           // This activity hosts the resolution dialogs started by googleLogin and
           // onConnectionFailed.
           clientActivities[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE.GetValue()] = currentActivity;
           // This instance serves as both the connection and the failure listener.
           GoogleApiClient.Builder builder = new GoogleApiClient.Builder(currentActivity, this, this)
                   .addApi(com.google.android.gms.plus.Plus.API)
                   .addApi(Games.API)
                   .addScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_LOGIN)
                   .addScope(Games.SCOPE_GAMES);
           if (requestPropertyForDrive)
           {
               builder
                       .addApi(Drive.API)
                       .addScope(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER);
           }
           // Building does not connect. Connecting happens in onResume, googleLogin or
           // onActivityResult.
           mGoogleApiClient = builder.build();
       }
    }
    
    /**
     * Creates a facebook sdk client for auth purposes
     * @param currentActivity - must be passed into the sdk callback so it can start new activities
     */
    public void onCreateFacebookClient(Activity currentActivity, NwLoginLibDelegate delegate)
    {
        if (currentActivity == null)
        {
            Log.e(TAG, "Login activity is null; Call will be ignored");
        } else
        {
            clientActivities[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK.GetValue()] = currentActivity;
            clientDelegates[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK.GetValue()] = delegate;

            // The SDK is initialised before AppEventsLogger and LoginManager are used.
            FacebookSdk.sdkInitialize(currentActivity);
            AppEventsLogger.activateApp(currentActivity);

            // Each call replaces the manager, and only the newest one receives forwarded activity
            // results.
            facebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(facebookCallbackManager, facebookCallback);
        }
    }

    /**
     * Every branch reports either to the Facebook login delegate or, while a permission request is
     * pending, to permissionsDelegate. In the second case it clears the pending pair so the next
     * result goes back to the login delegate.
     */
    private static FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult)
        {
            Log.d("facebookLogin", "success");
            // if we have a permission ready to default to then we are in out special forward request callback approach
            if (permissionsDelegate == null || permissionsOperationCode == -1)
            {
                clientDelegates[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK.GetValue()].nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK,
                        true,NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_SUCCESS);
            }
            else
            {
                // send back a list of permissions to specify exactly what has been granted vs denied
                ArrayList<String> grantedPermissions = new ArrayList<String>();

                // Only permissions granted by this request are listed; earlier grants are not. If
                // nothing new was granted the list is empty, never null. A null list is sent only
                // on cancel or error.
                Set<String> grantedPermissionsSet = loginResult.getRecentlyGrantedPermissions();
               if (grantedPermissionsSet != null)
               {
                   for (String permission : grantedPermissionsSet)
                   {
                       grantedPermissions.add(permission);
                   }
               }
                // send back the values we found
                permissionsDelegate.didReceivePermissions(grantedPermissions, permissionsOperationCode);
                // clear the special data members
                permissionsDelegate = null;
                permissionsOperationCode = -1;
            }

        }

        @Override
        public void onCancel() {
            Log.d("facebookLogin", "cancelled");
            // if we have a permission ready to default to then we are in out special forward request callback approach
            if (permissionsDelegate == null || permissionsOperationCode == -1)
            {
                clientDelegates[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK.GetValue()].nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK,
                        false,NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_CANCELLED);
            }
            else
            {
                // send back a nill list to specify that the request was denied
                permissionsDelegate.didReceivePermissions(null, permissionsOperationCode);
                // clear the special data members
                permissionsDelegate = null;
                permissionsOperationCode = -1;
            }
        }

        @Override
        public void onError(FacebookException e) {
            Log.d("facebookLogin", "error: " + e.getMessage());
            // if we have a permission ready to default to then we are in out special forward request callback approach
            if (permissionsDelegate == null || permissionsOperationCode == -1)
            {
                clientDelegates[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK.GetValue()].nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK,
                        false,NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_FAILED_UNKNOWN_ERROR);
            }
            else
            {
                // send back a nill list to specify that we have an added permission problem
                permissionsDelegate.didReceivePermissions(null, permissionsOperationCode);
                // clear the special data members
                permissionsDelegate = null;
                permissionsOperationCode = -1;
            }
        }
    };

    /**
     * Create an amazon games circle client for user auth
     * @param currentActivity - activity which will host the login functionality
     */
    public void onCreateAmazonGameCircleClient(final Activity currentActivity, NwLoginLibDelegate delegate)
    {
        if (currentActivity == null)
        {
            Log.e(TAG, "Login activity is null; Call will be ignored");
        }
        else
        {
            clientActivities[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_AMAZON_GAME_CIRCLE.GetValue()] = currentActivity;
            clientDelegates[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_AMAZON_GAME_CIRCLE.GetValue()] = delegate;
            try
            {
                // On failure the exception is printed and mAuthManager keeps its previous value.
                mAuthManager = new AmazonAuthorizationManager(currentActivity, Bundle.EMPTY);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the API object currently maintained by the library (set up by onCreateGoogleClient)
     * @return A usable GoogleApiClient
     */
    public static GoogleApiClient getGoogleApiClient()
    {
        return mGoogleApiClient;
    }

    /**
     * The main login call
     * @param clientId - the type of service to log in to
     * @param clientDelegate - a delegate to retrieve a once+ call back but only when login attempts are issued
     * @param permissionsJson - for facebook, an optional JSON string whose "permissions" array adds read permissions
     * @return true if the login procedure was valid and has started
     */
    public boolean requestLoginForObject(NwLoginLibConstants.NwLoginServiceManager_Type clientId, NwLoginLibDelegate clientDelegate, String permissionsJson)
    {
        // Stays false for types with no branch here, such as GAMECENTER and CGS; their delegate is
        // not stored.
        boolean retVal = false;
        if (clientDelegate == null)
        {
            Log.e(TAG, "Login Delegate is null; Call will be ignored");
        }
        else if (clientId == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE)
        {
            // The delegate is stored before login starts so asynchronous results can reach it.
            clientDelegates[clientId.GetValue()] = clientDelegate;
            retVal = googleLogin();
        }
        else if (clientId == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK)
        {
            clientDelegates[clientId.GetValue()] = clientDelegate;
            retVal = facebookLogin(permissionsJson);
        }
        else if(clientId == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_AMAZON_GAME_CIRCLE)
        {
            clientDelegates[clientId.GetValue()] = clientDelegate;
            retVal = amazonGCLogin();
        }

        return retVal;
    }

    /**
     * Requests a new read type permission from facebook.
     * WARNING - use this only to add permissions, do not attempt to remove a permission or add a blank list
     * @param permissionNames - the permission to request
     * @param clientDelegate - the callback which receives the results of the permission request
     * @param operationCode - the operation code associated with the permissions to get, helps to keep track of all the asynchronous operations.
     * @return - true if the operation is valid and has started
     *
     */
    public boolean requestReadPermissions(ArrayList<String> permissionNames, FacebookPermissionsDelegate clientDelegate, int operationCode)
    {
        // Stored before the login starts so the callback can route the result. A second call
        // before the first result replaces the pending pair. An operationCode of -1 sends the
        // result to the login delegate instead.
        permissionsDelegate = clientDelegate;
        permissionsOperationCode = operationCode;
        Activity currentActivity =  clientActivities[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK.GetValue()];
        LoginManager.getInstance().logInWithReadPermissions(currentActivity, permissionNames);

        // Returns true without checking whether onCreateFacebookClient set an activity.
        return true;
    }

    public boolean requestLogoutForObject(NwLoginLibConstants.NwLoginServiceManager_Type clientId)
    {
        // Types with no branch here return false.
        if (clientId ==NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE)
        {
            return googleLogout();
        }
        else if (clientId == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK)
        {
            return facebookLogout();
        }
        else if (clientId == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_AMAZON_GAME_CIRCLE)
        {
            return amazonGCLogout();
        }

        return false;
    }

    public boolean isManagerLoggedIn(NwLoginLibConstants.NwLoginServiceManager_Type clientId)
    {
        if (clientId == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE)
        {
            return isGoogleLoggedIn();
        }
        else if (clientId == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK)
        {
            return isFacebookLoggedIn();
        }
        else if(clientId == NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_AMAZON_GAME_CIRCLE)
        {
            return isAmazonGCLoggedIn();
        }
        return false;
    }

    boolean amazonGCLogin()
    {
        NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_AMAZON_GAME_CIRCLE;
        if (clientDelegates[type.GetValue()] != null)
        {
            clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, true, NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_SUCCESS);
        }

        return true;

    }

    boolean facebookLogin(String permissionsJson)
    {
        boolean retVal = false;
        Activity currentActivity =  clientActivities[NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK.GetValue()];

        if (currentActivity == null)
        {
            Log.d(TAG, "Null activity");
        }
        else
        {
            // These two permissions are always requested first, and JSON entries are appended
            // without removing duplicates. For example, {"permissions":["email"]} gives
            // public_profile, user_friends, email.
            ArrayList<String> readPermissions = new ArrayList<String>();
            readPermissions.add("public_profile");
            readPermissions.add("user_friends");

            if(permissionsJson != null)
            {
                try
                {
                    JSONObject json = new JSONObject(permissionsJson);
                    if (json != null && json.has("permissions"))
                    {
                        JSONArray arr = json.getJSONArray("permissions");
                        for (int i = 0; i < arr.length(); i++)
                        {
                            readPermissions.add(arr.getString(i));
                        }
                    }
                } catch (JSONException e)
                {
                    // Malformed JSON is printed, and login still proceeds with the permissions
                    // gathered so far.
                    e.printStackTrace();
                }
            }

            // The outcome arrives later through facebookCallback, once onActivityResult forwards
            // the result.
            LoginManager.getInstance().logInWithReadPermissions(currentActivity, readPermissions);
            retVal = true;
        }

        return retVal;
    }

    boolean isFacebookLoggedIn()
    {
        // True whenever the SDK holds a current token.
        return AccessToken.getCurrentAccessToken() != null;
    }

    boolean facebookLogout()
    {
        LoginManager.getInstance().logOut();
        return true;
    }

    boolean googleLogin()
    {
        NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE;
        boolean retVal = false;
        if (mGoogleApiClient == null)
        {
            Log.e(TAG, "mGoogleApiClient is null");
        }
        else
        {
            // When already connected, success is reported synchronously, before this method
            // returns.
            if (mGoogleApiClient.isConnected())
            {
                if (clientDelegates[type.GetValue()] != null)
                {
                    clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, true, NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_SUCCESS);
                    return true;
                }
                Log.e(TAG, "Null delegate");
            }
            try
            {
                // Before any failure has been seen, mConnectionResult is null; the resulting
                // exception also lands in the catch below.
                mConnectionResult.startResolutionForResult(clientActivities[type.GetValue()], RC_SIGN_IN_GOOGLE);
                mIntentInProgress = true;
                retVal = true;
            }
            catch (Exception e)
            {
                // no pending resolution; connect directly instead
                try
                {
                    // The outcome arrives later through onConnected or onConnectionFailed.
                    mGoogleApiClient.connect();
                    retVal = true;
                }
                catch(VerifyError ex)
                {
                    ex.printStackTrace();
                }

            }
        }
        return retVal;
    }

    boolean googleLogout()
    {
        // Also true when the client exists but is not connected, in which case nothing is done.
        boolean retVal = true;
        if (mGoogleApiClient == null)
        {
            Log.e(TAG, "mGoogleApiClient is null");
            retVal = false;
        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            // Clears the chosen account so the next sign-in asks for one again. Games sign-out and
            // disconnect run only after that reconnect completes.
            PendingResult<Status> result = mGoogleApiClient.clearDefaultAccountAndReconnect();
            result.setResultCallback(new ResultCallback<Status>()
            {
                @Override
                public void onResult(Status status)
                {
                    Games.signOut(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }
            });
        }
        return retVal;
    }

    /**
     * onStop should be hooked into the main activity. This just makes sure the application unregisters itself from the google client service
     */
    public static void onStop()
    {
        if(mGoogleApiClient != null) {
            // Pairs with the connect() in the activity's onResume shown in the class comment.
            mGoogleApiClient.disconnect();
        }
    }

    boolean isGoogleLoggedIn()
    {
        return mGoogleApiClient == null ? false : mGoogleApiClient.isConnected();
    }

    public String getGooglePlusID()
    {
        String strRetVal = null;

        // Returns null when not connected or when no current person is available.
        if(isGoogleLoggedIn() == true) {
            Person curPerson  = com.google.android.gms.plus.Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            if(curPerson != null) {
                strRetVal = curPerson.getId().toString();
            }
        }
        return strRetVal;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE;
        Log.d(TAG, "onConnectionFailed");
        // Only one resolution is started at a time. A failure without a resolution is reported to
        // the delegate instead.
        if (!mIntentInProgress && result.hasResolution())
        {
            try
            {
                mIntentInProgress = true;
                // Kept so googleLogin can start this same resolution again later.
                mConnectionResult = result;
                result.startResolutionForResult(clientActivities[type.GetValue()], RC_SIGN_IN_GOOGLE);
            } catch (IntentSender.SendIntentException e)
            {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
        else
        {
            if (clientDelegates != null && clientDelegates[type.GetValue()] != null)
            {
                // Error code 13 is reported as a cancellation; every other unresolved code is
                // reported as an unknown error.
                if (result.getErrorCode() == 13)
                {
                    clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, false, NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_CANCELLED);
                }
                else
                {
                    clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, false, NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_FAILED_UNKNOWN_ERROR);
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {

        Log.d(TAG, "onConnected");
        NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE;

        // Fires after any successful connect, including the reconnect in onResume, so the delegate
        // may be told of success more than once.
        if (clientDelegates != null && clientDelegates[type.GetValue()] != null)
        {
            clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, true, NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_SUCCESS);
        }
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        Log.d(TAG, "onConnectionSuspended");
        NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE;

        if (clientDelegates != null && clientDelegates[type.GetValue()] != null)
        {
            // A suspension is reported as a failed login.
            clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, false, NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_FAILED_UNKNOWN_ERROR);
        }
    }


    // AmazonGC Methods

    private AmazonAuthorizationManager mAuthManager;
    boolean amazonGCLogout()
    {
        return true;
    }

    boolean isAmazonGCLoggedIn(){

        return true;
    }

    /**
     * Should always be called by an activity in order to receive callback data
     *
     * @param request_code - code identifier of this specific callback/request
     * @param response_code - response code from the remote service, maps to the original onActivityResult method
     * @param intent - intent result of the original onActivityResult method
     */
    public void onActivityResult(int request_code, int response_code, Intent intent) {
        // The Google branch does not return early, so the Facebook manager below also sees this
        // request code. A resolution's result is handled once, however many managers pass it on.
        if (request_code == RC_SIGN_IN_GOOGLE && mIntentInProgress)
        {
            NwLoginLibConstants.NwLoginServiceManager_Type type = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE;
            // Reset so that onConnectionFailed may start a new resolution.
            mIntentInProgress = false;
            // Response codes not matched below produce no delegate callback.
            if (RC_SIGN_IN_ACCEPT == response_code)
            {
                if (!mGoogleApiClient.isConnected())
                {
                    // While a connection is in progress, the result comes through onConnected or
                    // onConnectionFailed, so nothing is reported here.
                    if (!mGoogleApiClient.isConnecting())
                    {
                        mGoogleApiClient.connect();
                    }
                }
                else
                {
                    if (clientDelegates != null && clientDelegates[type.GetValue()] != null)
                    {
                        clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, true, NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_SUCCESS);
                    }
                }
            }
            else if (response_code == RC_SIGN_IN_DENY)
            {
                Log.d(TAG, "the user refused login");
                if (clientDelegates != null && clientDelegates[type.GetValue()] != null)
                {
                    clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, false, NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_CANCELLED);
                }
            }
            else if (10004 == response_code )
            {
                Log.d(TAG,  " the game is not properly configured to access the Games service");
                if (clientDelegates != null && clientDelegates[type.GetValue()] != null)
                {
                    clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, false, NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_FAILED_UNKNOWN_ERROR);
                }
            }
            else if (10006 == response_code )
            {
                Log.d(TAG, " server request resulted in a network error");
                if (clientDelegates != null && clientDelegates[type.GetValue()] != null)
                {
                    clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, false, NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_FAILED_UNKNOWN_ERROR);
                }
            }
            else if (10002 == response_code )
            {
                Log.d(TAG, " The attempt to sign in to the Games service failed. For example, this might happen if the network is flaky, or the user's account has been disabled, or consent could not be obtained.");
                if (clientDelegates != null && clientDelegates[type.GetValue()] != null)
                {
                    clientDelegates[type.GetValue()].nwLogInFinishedCallback(type, false, NwLoginLibDelegate.NW_LOGIN_STATUS.NW_LOGIN_FAILED_UNKNOWN_ERROR);
                }
            }
        }

        // Every result is forwarded, whatever the request code, so Facebook login and permission
        // requests can complete.
        if(facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(request_code, response_code, intent);
        }
    }
    
}
