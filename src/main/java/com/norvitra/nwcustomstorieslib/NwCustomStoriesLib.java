/*
 * Wraps the Facebook SDK for login, logout, link and local-photo sharing, checking a page like,
 * and opening a page. init has to run first: it stores the host activity and delegate, calls
 * nativeInit, initializes the SDK, and builds one callback manager that both share dialogs and the
 * login callback register with. Results come back asynchronously, routed through that manager from
 * onActivityResult or through a Graph request callback, and each outcome reaches the delegate as a
 * boolean. Every field is static, so the single instance from getSharedInstance and the static
 * init share one state.
 */
package com.norvitra.nwcustomstorieslib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NwCustomStoriesLib extends Activity {

    private static final String TAG = "NwCustomStoriesLib";

    /**
     * The two share dialogs are registered under these request codes so the callback manager can
     * route each activity result to the matching dialog callback. The like-page code is instead
     * compared directly in onActivityResult.
     */
    private static final int FACEBOOK_SHARE_LINK_REQUEST_CODE = 231;
    private static final int FACEBOOK_SHARE_LOCAL_PHOTO_REQUEST_CODE = 232;
    private static final int FACEBOOK_LIKE_PAGE_REQUEST_CODE = 64209;

    private static NwCustomStoriesLib sharedInstance = null;

    /**
     * Set by init and null until then. It is used for SDK setup, dialogs, UI-thread posting and
     * package lookups.
     */
    private static Activity mAppActivity = null;
    /**
     * Created only in init, and only when an activity is given. Without it, login and share
     * results are never dispatched to their callbacks.
     */
    private static CallbackManager facebookCallbackManager = null;
    private static ShareDialog shareDialog = null;
    private static ShareDialog shareDialogForPhotoUpload = null;
    /**
     * Receives every result. Each call site checks it for null, so a null delegate silently drops
     * outcomes.
     */
    private static NwCustomStoriesLibDelegate mCustomStoriesLibDelegate;

    /**
     * Activity and delegate are stored before anything else so that later callbacks can find them.
     * nativeInit runs even for a null activity, but SDK setup is then skipped and the dialogs and
     * callback manager stay null.
     */
    public static void init(Activity activity, NwCustomStoriesLibDelegate libUser, Bundle bundle)
    {
        mAppActivity = activity;
        mCustomStoriesLibDelegate = libUser;
        nativeInit();

        if (mAppActivity != null)
        {
            // Initializes the SDK and starts app-event tracking; deactivateApp in onPause is the
            // matching call.
            FacebookSdk.sdkInitialize(mAppActivity);
            AppEventsLogger.activateApp(mAppActivity);

            facebookCallbackManager = CallbackManager.Factory.create();

            //Register Facebook share dialog callback
            shareDialog = new ShareDialog(mAppActivity);
            // Link-share outcomes map success to true and both cancel and error to false, so the
            // delegate receives the same value for a cancel as for a failure.
            shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    //Post finished successfully
                    Log.d(TAG, "Post has been shared successfully");
                    if (mCustomStoriesLibDelegate != null)
                    {
                        mCustomStoriesLibDelegate.nwCustomStoriesPostSharedCallback(true);
                    }

                }

                @Override
                public void onCancel() {
                    //Post has been canceled by the user
                    Log.d(TAG, "Post has been cancelled");
                    if (mCustomStoriesLibDelegate != null)
                    {
                        mCustomStoriesLibDelegate.nwCustomStoriesPostSharedCallback(false);
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "Post failed to post with error: " + error.getMessage());
                    //Post failed to post with error
                    if (mCustomStoriesLibDelegate != null)
                    {
                        mCustomStoriesLibDelegate.nwCustomStoriesPostSharedCallback(false);
                    }
                }
            }, FACEBOOK_SHARE_LINK_REQUEST_CODE);

            //Register Facebook share dialog callback for photo upload
            shareDialogForPhotoUpload = new ShareDialog(mAppActivity);
            // Uses the same mapping as the link dialog, but reports through the photo-upload
            // callback and is bound to its own request code.
            shareDialogForPhotoUpload.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    //Photo upload finished successfully
                    Log.d(TAG, "Photo has been uploaded successfully");
                    if (mCustomStoriesLibDelegate != null)
                    {
                        mCustomStoriesLibDelegate.nwCustomStoriesLocalPhotoUploadedCallback(true);
                    }
                }

                @Override
                public void onCancel() {
                    //Photo upload has been canceled by the user
                    Log.d(TAG, "Photo upload has been cancelled");
                    if (mCustomStoriesLibDelegate != null)
                    {
                        mCustomStoriesLibDelegate.nwCustomStoriesLocalPhotoUploadedCallback(false);
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, "Photo upload failed with error: " + error.getMessage());
                    //Photo upload failed with error
                    if (mCustomStoriesLibDelegate != null)
                    {
                        mCustomStoriesLibDelegate.nwCustomStoriesLocalPhotoUploadedCallback(false);
                    }
                }
            }, FACEBOOK_SHARE_LOCAL_PHOTO_REQUEST_CODE);
        }
    }

    /**
     * Implemented in native code and called on every init, before the activity null check.
     */
    public native static void nativeInit();

    /**
     * Lazily builds the one instance through the private constructor. Creating it does not run
     * init, which has to be called separately.
     */
    public static NwCustomStoriesLib getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NwCustomStoriesLib();
        }
        return sharedInstance;
    }


    /**
     * Login outcome handler, registered anew on each requestLogin call. Cancel and error both
     * report false.
     */
    private static FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d(TAG, "Facebook login finished with success");
            if (mCustomStoriesLibDelegate != null) {
                mCustomStoriesLibDelegate.nwCustomStoriesLoginFinishedCallback(true);
            }
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "Facebook login has been cancelled");
            if (mCustomStoriesLibDelegate != null) {
                mCustomStoriesLibDelegate.nwCustomStoriesLoginFinishedCallback(false);
            }
        }

        @Override
        public void onError(FacebookException error) {
            Log.d(TAG, "Facebook login finished with error: " + error.getMessage());
            if (mCustomStoriesLibDelegate != null) {
                mCustomStoriesLibDelegate.nwCustomStoriesLoginFinishedCallback(false);
            }
        }
    };

    //Facebook Login/Logout/Share methods
    public boolean requestLogin() {
        // Returns true once the login flow has been started, not when login succeeds; the real
        // outcome arrives later through facebookCallback. If init stored no activity, it does
        // nothing and returns false.
        boolean result = false;

        if (mAppActivity != null) {
            List<String> permissionList = new ArrayList<>();
            permissionList.add("public_profile");
            permissionList.add("user_friends");
            // The handler is registered on the shared manager before login starts, so the result
            // routed through onActivityResult reaches it.
            LoginManager.getInstance().registerCallback(facebookCallbackManager, facebookCallback);
            LoginManager.getInstance().logInWithReadPermissions(mAppActivity, permissionList);
            result = true;
        }

        return result;
    }

    public boolean isUserLoggedIn() {
        boolean result = false;

        // Logged in means only that a current access token exists; neither its expiry nor its
        // permissions are checked.
        AccessToken token = AccessToken.getCurrentAccessToken();

        if (token != null) {
            result = true;
        }

        return result;
    }

    /**
     * Returns true in every case, whether or not there was a token to log out.
     */
    public boolean requestLogout() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        return true;
    }

    public void sharePostWithLink(String contentUrl, String contentTitle, final String contentQuote, String contentDescription, String imageURL) {

        // With no token, nothing is shown and no delegate callback fires.
        if (AccessToken.getCurrentAccessToken() == null) {
            //User not logged in
            Log.e(TAG, "User is not logged in; The post will not be shared");
        } else {
            Log.e(TAG, "sharePostWithLink Start with imageURL " + imageURL);
            ShareLinkContent.Builder linkContentBuilder = new ShareLinkContent.Builder();
            // Each field is set only when its argument is non-null, so a null argument leaves that
            // part of the content unset.
            if (contentUrl != null) {
                Uri contentUrlUri = Uri.parse(contentUrl);
                linkContentBuilder.setContentUrl(contentUrlUri);
            }
            if (contentTitle != null) {
                linkContentBuilder.setContentTitle(contentTitle);
            }
            if (contentDescription != null) {
                linkContentBuilder.setContentDescription(contentDescription);
            }
            if (contentQuote != null) {
                linkContentBuilder.setQuote(contentQuote);
            }
            if (imageURL != null) {
                Uri imageUrlUri = Uri.parse(imageURL);
                linkContentBuilder.setImageUrl(imageUrlUri);
            }

            final ShareLinkContent content = linkContentBuilder.build();

            // The dialog is shown on the UI thread because this method can be reached from another
            // thread. Its outcome comes back through the link-share callback registered in init.
            mAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareDialog.show(content);
                }
            });
        }
    }

    public boolean launchFacebookPage(final String fbPageId) {
        // Returns true as soon as the background thread is started, before anyone knows whether a
        // page opened. It returns false only for a null page id or a missing activity.
        boolean result = false;

        if (fbPageId != null && mAppActivity != null) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PackageManager packageManager = mAppActivity.getPackageManager();

                        if (packageManager != null) {
                            // Throws NameNotFoundException when the Facebook app package is
                            // absent, so control jumps to the web fallback before any app intent
                            // is built.
                            packageManager.getPackageInfo("com.facebook.katana", 0);
                            // The page id is appended directly to the app-scheme prefix here, and
                            // to the web prefix in the fallback.
                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + fbPageId));
                            facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mAppActivity.startActivity(facebookIntent);
                        }

                    } catch (PackageManager.NameNotFoundException | ActivityNotFoundException exception) {
                        // Facebook app unavailable: fall back to the web page
                        try {
                            // Also reached when the app is installed but no activity handles the
                            // app intent.
                            Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + fbPageId));
                            websiteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mAppActivity.startActivity(websiteIntent);
                        } catch (ActivityNotFoundException innerException) {
                            // No activity can open the page; ignore
                        }
                    }
                }
            }).start();

            result = true;
        }

        return result;
    }

    public boolean didUserLikeFacebookPage(final String fbPageId) {
        // Returns true when the Graph request has been sent, not whether the page is liked; the
        // answer arrives later through nwCustomStoriesUserLikedFacebookPage. With no token or a
        // null page id, it returns false and no callback fires.
        boolean result = false;

        AccessToken token = AccessToken.getCurrentAccessToken();

        if (token == null) {
            Log.e(TAG, "didUserLikeFacebookPage: User is not logged in");
        } else if (fbPageId == null) {
            Log.e(TAG, "didUserLikeFacebookPage: page id cannot be null");
        } else {
            // Asks for the user's likes narrowed to this page, so a non-empty data array means the
            // page is liked.
            String graphPathString = "/me/likes/" + fbPageId;

            GraphRequest graphRequest = GraphRequest.newGraphPathRequest(token, graphPathString, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    try {
                        // A null response, a null JSON body, a missing data key or an empty array
                        // all count as not liked. For example, a body whose data array has zero
                        // entries reports false.
                        if (response != null && response.getJSONObject() != null && response.getJSONObject().has("data") && response.getJSONObject().getJSONArray("data") != null && response.getJSONObject().getJSONArray("data").length() > 0 ) {

                            if (mCustomStoriesLibDelegate != null)
                            {
                                mCustomStoriesLibDelegate.nwCustomStoriesUserLikedFacebookPage(fbPageId, true);
                            }

                        } else {
                            if (mCustomStoriesLibDelegate != null)
                            {
                                mCustomStoriesLibDelegate.nwCustomStoriesUserLikedFacebookPage(fbPageId, false);
                            }
                        }

                    } catch (JSONException e) {
                        // A JSON parse failure is reported as not liked as well, so the delegate
                        // still gets an answer for this request.
                        e.printStackTrace();
                        if (mCustomStoriesLibDelegate != null)
                        {
                            mCustomStoriesLibDelegate.nwCustomStoriesUserLikedFacebookPage(fbPageId, false);
                        }
                    }
                }
            });

            // Sends the request without blocking the caller; onCompleted runs once the response
            // arrives.
            graphRequest.executeAsync();

            result = true;
        }

        return result;
    }

    /**
     * Detects the Facebook app by looking up its package: a missing package throws
     * NameNotFoundException and leaves the result false. It relies on init having stored an
     * activity.
     */
    public boolean UserHasFacebookAppInstalled() {
        boolean result = false;

        try {
            PackageManager packageManager = mAppActivity.getPackageManager();
            packageManager.getPackageInfo("com.facebook.katana", 0);
            result = true;
        } catch (PackageManager.NameNotFoundException exception) {
            // Facebook app not installed
        }

        return result;
    }

    /**
     * Decodes the file on the calling thread, then shows the photo dialog on the UI thread. The
     * outcome arrives through the photo-upload callback set up in init. Nothing happens if init
     * stored no activity.
     */
    public void shareLocalPhotoToFacebook(String localPhotoPath) {
        if (mAppActivity != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Requests 32-bit ARGB decoding so that alpha and full colour depth are kept.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // decodeFile returns null when the file is missing or cannot be decoded, and that
            // value is passed to the photo builder as it is.
            Bitmap localBitmap = BitmapFactory.decodeFile(localPhotoPath, options);

            SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(localBitmap).build();

            final SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();

            mAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareDialogForPhotoUpload.show(sharePhotoContent);
                }
            });
        }
    }

    public boolean addFacebookLikeButton(View facebookLikeButton, String fbPageName) {
        boolean result = false;

        // A null view, or a null or empty page name, is rejected with false. Otherwise the view is
        // bound to the page and the method returns true.
        if (facebookLikeButton == null || fbPageName == null || fbPageName.length() == 0) {
            Log.e(TAG, "addFacebookLikeButton: Please provide a valid buttonView and a valid page name");
        } else {
            // The view is cast to LikeView, so any other view type throws ClassCastException here.
            LikeView likeView = (LikeView) facebookLikeButton;
            likeView.setObjectIdAndType(fbPageName, LikeView.ObjectType.PAGE);
            result = true;
        }

        return result;
    }

    private static String VERSION = "1.1.0";

    /**
     * Private, so instances come only from getSharedInstance. Creating one logs the library
     * version.
     */
    private NwCustomStoriesLib() {
        Log.d(TAG, "NwCustomStoriesLib VERSION " + VERSION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (facebookCallbackManager != null) {
            // Every result goes to the callback manager first, which dispatches login and share
            // results to the callbacks registered on it by request code.
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Like-page results are read directly from the returned extras instead of through the
        // callback manager.
        if (requestCode == FACEBOOK_LIKE_PAGE_REQUEST_CODE) {
            if (data != null) {
                Bundle likePageResponseBundle = data.getExtras();

                if (likePageResponseBundle != null) {
                    Bundle resultArgsBundle = likePageResponseBundle.getBundle("com.facebook.platform.protocol.RESULT_ARGS");
                    if (resultArgsBundle != null) {
                        // Defaults to false when the key is absent.
                        boolean didUserLikeFbPage = resultArgsBundle.getBoolean("object_is_liked", false);
                        String completionGesture = resultArgsBundle.getString("completionGesture"); //Not used for now
                        int likeCount = resultArgsBundle.getInt("like_count"); //Not used for now
                        int didComplete = resultArgsBundle.getInt("didComplete", 0); //Not used for now
                        String socialSentence = resultArgsBundle.getString("social_sentence"); //Not used for now

                        // Only a liked page is reported, and without the page id. An unliked page
                        // or an absent flag produces no callback.
                        if (didUserLikeFbPage && mCustomStoriesLibDelegate != null) {
                            mCustomStoriesLibDelegate.nwCustomStoriesUserLikedFacebookPage("", true);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onPause() {
        // Made with new and never started, so Activity's own onPause, onResume and
        // onSaveInstanceState are not called.
        // Pairs with activateApp in onResume and in init.
        AppEventsLogger.deactivateApp(mAppActivity);
    }

    @Override
    public void onResume() {
        // Restarts app-event tracking for the host activity, which was stopped in onPause.
        AppEventsLogger.activateApp(mAppActivity);
    }

    @Override
    public void onDestroy() {
        // Only the base Activity teardown runs; the static state is kept.
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
