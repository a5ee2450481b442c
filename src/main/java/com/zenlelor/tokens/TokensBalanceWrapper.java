/*
 * Records whether this is the first launch of an install and sends signed GET requests for wallet
 * operations: gifting, reading the balance and reporting tokens spent offline. onCreate stores the
 * main object and reads then persists a launched flag in SharedPreferences;
 * JTokensBalanceDoRequest needs that stored object for the package name and ANDROID_ID. The
 * request code picks the endpoint and the fields signed with a hex MD5 plus salt. The request runs
 * on a new thread that hands the body or a failure to native callbacks.
 * nativeGetTokensServerAddress also supplies the base address for ReceiptVerifyWrapper.
 */
package com.zenlelor.tokens;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.zenlelor.namcoworks.main;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TokensBalanceWrapper {
    private static main m_pMainObject = null;
    /**
     * Set once per process in onCreate and kept for the whole run, even after the flag has been
     * persisted.
     */
    private static boolean m_bLaunchedFirstTime = false;
    private final static String TOKENS_PREFS = "TokensBalanceWrapper";
    private final static String LAUNCHED_KEY = "launched";

    public static void onCreate(main pMainObject) {
        m_pMainObject = pMainObject;
        // Records this launch: only the first launch of a fresh install finds no record.
        SharedPreferences prefs = pMainObject.getSharedPreferences(TOKENS_PREFS, Context.MODE_PRIVATE);
        // The key defaults to false, so a fresh install yields true; every later onCreate finds
        // the stored true and yields false.
        m_bLaunchedFirstTime = !prefs.getBoolean(LAUNCHED_KEY, false);
        // Written only when absent, so the stored value never returns to false through this code.
        if (m_bLaunchedFirstTime)
            prefs.edit().putBoolean(LAUNCHED_KEY, true).apply();
    }

    public static void onDestroy() {
        m_pMainObject = null;
    }

    /**
     * Returns false until onCreate has run.
     */
    public static boolean JCheckAppLaunchedFirstTime()
    {
        return m_bLaunchedFirstTime;
    }


    private final static int NW_REQUEST_TIMEOUT = 15000; // ms
    /**
     * Request codes taken by JTokensBalanceDoRequest; 0, 7 and any unmatched value leave the query
     * empty.
     */
    private final static int Balance_Request_Unknown = 0;
    private final static int Balance_Request_Gifting = 1;
    private final static int Balance_Request_Get_Balance = 2;
    private final static int Balance_Request_Get_Balance_Feedback = 3;
    private final static int Balance_Request_Token_Used = 4;
    private final static int Balance_Request_Token_Used_Wait = 5;
    private final static int Balance_Request_Send_Offline_Tokens = 6;
    private final static int Balance_Action_Debug = 7;

    private final static String SALT = "SIGNING_SALT_PLACEHOLDER";
    /**
     * Sent as offer_id and also placed inside the signature.
     */
    private final static int GIFTING_ID = 86;
    private final static int USETOKEN_ID = 85;
    private final static String WALLET_ID = "15";
    private final static String APP_ID_TYPE = "2";


    /**
     * Base address shared with ReceiptVerifyWrapper; requests append the endpoint path to it with
     * no separator.
     */
    public native static String nativeGetTokensServerAddress();
    public native static void nativeProcessResponse(String output);
    public native static void nativeRequestFailed();
    /**
     * Called synchronously on the caller's thread while a token-use request is built.
     */
    public native static int nativeGetOfflineTokensUsed();

    // Available connection type is: GET
    public static void JTokensBalanceDoRequest(int Request) {
        // An unmatched code keeps this empty, so the GET goes to the bare server address with no
        // query.
        String eventRequest = "";
        String APP_ID = TokensBalanceWrapper.m_pMainObject.getApplicationContext().getPackageName();
        String UDID = Settings.Secure.getString( TokensBalanceWrapper.m_pMainObject.getApplicationContext().getContentResolver(),
                                                 Settings.Secure.ANDROID_ID );

        // sig
        String sig = "";

        // Get_Balance and Get_Balance_Feedback build identical requests here, as do the three
        // token-use codes.
        switch (Request) {
            case Balance_Request_Gifting: {

                //  processOffer.php?app_id=<APP_ID>&app_id_type=<ID_TYPE>&ext_user_id=<UDID>&ext_user_id_type=1&offer_id=<GIFTING_ID>&sig=<md5(APP_ID + ID_TYPE + UDID + 1 + GIFTING_ID + SALT)>
                sig = md5(APP_ID + APP_ID_TYPE + UDID + "1" + GIFTING_ID + SALT);

                eventRequest = "processOffer.php?" +
                               "app_id=" + APP_ID +
                               "&app_id_type=" + APP_ID_TYPE +
                               "&ext_user_id=" + UDID +
                               "&ext_user_id_type=1&" +
                               "offer_id=" + GIFTING_ID +
                               "&sig=" + sig;
                       break;
            }
            case Balance_Request_Get_Balance:
            case Balance_Request_Get_Balance_Feedback: {

                //  requestWallet.php?app_id=<APP_ID>&app_id_type=<ID_TYPE>&ext_user_id=<UDID>&ext_user_id_type=1&sig=<md5(APP_ID + ID_TYPE + UDID + 1 + SALT)>
                sig = md5(APP_ID + APP_ID_TYPE + UDID + "1" + SALT);
                eventRequest = "requestWallet.php?" +
                               "app_id=" + APP_ID +
                               "&app_id_type=" + APP_ID_TYPE +
                               "&ext_user_id=" + UDID +
                               "&ext_user_id_type=1&" +
                               "sig=" + sig;
                break;
            }

            case Balance_Request_Token_Used:
            case Balance_Request_Token_Used_Wait:
            case Balance_Request_Send_Offline_Tokens:{

                // get offline tokens used.
                int tokensToBeSubtract = TokensBalanceWrapper.nativeGetOfflineTokensUsed();

                //  uses the processOffer URL with the offer_id=<USETOKEN_ID> and amount=<number_of_tokens>
                sig = md5(APP_ID + APP_ID_TYPE + UDID + "1" + USETOKEN_ID + tokensToBeSubtract + SALT);

                eventRequest = "processOffer.php?" +
                        "app_id=" + APP_ID +
                        "&app_id_type=" + APP_ID_TYPE +
                        "&ext_user_id=" + UDID +
                        "&ext_user_id_type=1" +
                        "&offer_id=" + USETOKEN_ID +
                        "&amount=" + tokensToBeSubtract +
                        "&sig=" + sig;

                break;
            }

            case Balance_Action_Debug: {
                break;
            }
        }

        final String to_address = nativeGetTokensServerAddress();
        final String urlString = to_address + eventRequest;
        // The method returns at once; the request and its callbacks run on this new thread.
        Thread thread = new Thread() {
            @Override
            public void run() {

                HttpURLConnection httpConn;
                URL url = null;
                InputStream in = null;
                try {
                    // Make a HTTP GET request to the specified url.
                    url = new URL(urlString);
                    httpConn = (HttpURLConnection)url.openConnection();
                    httpConn.setRequestMethod("GET");
                    httpConn.setConnectTimeout( NW_REQUEST_TIMEOUT );
                    httpConn.connect();

                    // Non-200 responses release the connection before reporting failure, and no
                    // body is read.
                    if( httpConn.getResponseCode() != 200 ) {
                        httpConn.disconnect();

                        // Inform native side.
                        TokensBalanceWrapper.nativeRequestFailed();
                        return;
                    }
                    in = httpConn.getInputStream();
                }
                catch( Exception exception ) {

                    // Exceptions while building the URL, connecting or opening the stream end the
                    // request with one failure callback.
                    TokensBalanceWrapper.nativeRequestFailed();
                    return;
                }

                // Read out data.
                String output = null;
                StringBuffer sb = new StringBuffer();
                try {
                    BufferedReader buffer = new BufferedReader( new InputStreamReader(in) );
                    String s = "";
                    while( (s = buffer.readLine()) != null ) {
                        sb.append(s);
                    }

                    // Output data in string.
                    output = sb.toString();
                }
                catch (Exception exception) {
                    // Error! Return!
                    TokensBalanceWrapper.nativeRequestFailed();
                    return;
                }
                finally {
                    // Frees the connection and its stream, whether or not the read failed.
                    httpConn.disconnect();
                }

                // Pass the output data to the native side.
                TokensBalanceWrapper.nativeProcessResponse(output);
            }
        };

        // Start the thread.
        thread.start();
    }


    /**
     * Produces a 32-character lowercase hex MD5 string; returns "" when MD5 is unavailable, which
     * then becomes the sig value.
     */
    public final static String md5(final String s) {

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                // 0xFF & turns the signed byte into 0..255, e.g. -1 becomes "ff"; the loop pads
                // single digits such as "a" to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
            return "";
        }
    }

}
