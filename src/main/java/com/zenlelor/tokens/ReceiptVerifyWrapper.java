/*
 * Builds a signed processOffer.php GET request from a receipt query string and sends it on a new
 * thread, reporting the response body or a failure through native callbacks. onCreate must run
 * before JReceiptVerifyDoRequest, because the request reads the stored main object for the package
 * name and content resolver; onDestroy clears it. The receipt value is replaced by its uppercase
 * hex SHA-256 before signing. The signature is a hex MD5 of package name, id type, ANDROID_ID,
 * offer id, hashed receipt, optional amount, sandbox flag and salt. The server base address comes
 * from TokensBalanceWrapper's native method.
 */
package com.zenlelor.tokens;

import android.provider.Settings;

import com.zenlelor.namcoworks.main;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ReceiptVerifyWrapper {
    /**
     * Set by onCreate and dereferenced by JReceiptVerifyDoRequest, so a request before onCreate or
     * after onDestroy throws NullPointerException.
     */
    private static main m_pMainObject = null;

    public static void onCreate(main pMainObject) {
        m_pMainObject = pMainObject;
    }

    public static void onDestroy() {
        m_pMainObject = null;
    }

    /**
     * Used only as the connect timeout; reading the response has no timeout set here.
     */
    private final static int NW_REQUEST_TIMEOUT = 15000; // ms
    /**
     * Appended last to both signature strings below, so the server must hash with the same value.
     */
    private final static String SALT = "SIGNING_SALT_PLACEHOLDER";
    private final static String APP_ID_TYPE = "2";
    /**
     * Sent both in the query and inside the signature, so one edit here keeps the two consistent.
     */
    private final static String SANDBOX = "false";


    /**
     * Invoked from the worker thread, not from the thread that called JReceiptVerifyDoRequest.
     */
    public static native void nativeProcessResponse(String output);
    public static native void nativeRequestFailed();

    /**
     * Expects a query string such as "offer_id=12&receipt=abc&amount=5", which is forwarded almost
     * verbatim as the request parameters.
     */
    public static void JReceiptVerifyDoRequest(String noConstReceiptDataString)
    {
        String eventRequest;
        String APP_ID = ReceiptVerifyWrapper.m_pMainObject.getApplicationContext().getPackageName();
        String UDID = Settings.Secure.getString( ReceiptVerifyWrapper.m_pMainObject.getApplicationContext().getContentResolver(),
                                                 Settings.Secure.ANDROID_ID );
        int amount = 0;

        // Parse the receipt data string.
        int idIndexStart = noConstReceiptDataString.indexOf("offer_id");
        int idIndexEqual = noConstReceiptDataString.indexOf('=', idIndexStart);
        // Appending "&" lets indexOf find an end even when offer_id is the last parameter, e.g.
        // "receipt=x&offer_id=12" ends at the string length, so the substring is "12".
        int idIndexEnd = (noConstReceiptDataString + "&").indexOf('&', idIndexStart);
        String strOfferID = noConstReceiptDataString.substring(idIndexEqual + 1, idIndexEnd);
        // A non-numeric offer id throws NumberFormatException here, on the caller's thread, before
        // any request starts.
        int OfferID = Integer.valueOf(strOfferID);
        String receipt;
        int indexStart = noConstReceiptDataString.indexOf("receipt");
        int indexEqual = noConstReceiptDataString.indexOf('=', indexStart);
        // This end is not padded, so -1 means receipt is the last parameter and no amount is
        // looked for.
        int indexEnd = noConstReceiptDataString.indexOf('&', indexStart);
        if (indexEnd == -1) {
            receipt = noConstReceiptDataString.substring(indexEqual + 1);
        }
        else {
            receipt = noConstReceiptDataString.substring(indexEqual + 1, indexEnd);

            // may have amount.
            indexStart = noConstReceiptDataString.indexOf("amount");
            indexEqual = noConstReceiptDataString.indexOf('=', indexStart);
            // Takes the text after amount's '=' up to the next '&', e.g. "&amount=5&x=1" yields
            // "5".
            String amount_string = noConstReceiptDataString.substring(indexEqual + 1).split("&")[0];

            // amount stays 0 when the parameter is absent, which selects the signature without an
            // amount below.
            amount = indexStart == -1 ? 0 : Integer.valueOf(amount_string);
        }


        // Hash the receipt with SHA-256 and hex-encode it.
        String uencHash = null;
        // An empty receipt is left unhashed and stays empty in the query and signature.
        if(receipt != null && receipt.length() > 0)
        {
            byte[] encryptedSHA256bytes = getHash(receipt);
            String encryptHashHEX = bin2hex(encryptedSHA256bytes);
            uencHash = encryptHashHEX;
        }

        // Assign the uenc receipt string.
        if(uencHash != null)
        {
            // replace swaps every occurrence of the raw receipt, so the server receives the
            // 64-digit hex hash and the signature covers the same value.
            noConstReceiptDataString = noConstReceiptDataString.replace(receipt, uencHash);
            receipt = uencHash;
        }


        // An explicit amount of 0 is treated the same as no amount.
        if (amount == 0) {
            //  processOffer.php?app_id=<APP_ID>&app_id_type=<ID_TYPE>&ext_user_id=<UDID>&ext_user_id_type=1&<request>&sandbox=<SANDBOX>&sig=<md5(APP_ID + ID_TYPE + UDID + 1 + OfferID + receipt + SANDBOX + SALT)>
            String sig = md5(APP_ID + APP_ID_TYPE + UDID + "1" + OfferID + receipt + SANDBOX + SALT);
            eventRequest = "processOffer.php?" +
                    "app_id=" + APP_ID +
                    "&app_id_type=" + APP_ID_TYPE +
                    "&ext_user_id=" + UDID +
                    "&ext_user_id_type=1&" +
                    noConstReceiptDataString +
                    "&sandbox=" + SANDBOX +
                    "&sig=" + sig;
        }
        else {
            // for cash.
            //  processOffer.php?app_id=<APP_ID>&app_id_type=<ID_TYPE>&ext_user_id=<UDID>&ext_user_id_type=1&<request>&sandbox=<SANDBOX>&sig=<md5(APP_ID + ID_TYPE + UDID + 1 + OfferID + receipt + amount + SANDBOX + SALT)>
            String sig = md5(APP_ID + APP_ID_TYPE + UDID + "1" + OfferID + receipt + amount + SANDBOX + SALT);
            eventRequest = "processOffer.php?" +
                    "app_id=" + APP_ID +
                    "&app_id_type=" + APP_ID_TYPE +
                    "&ext_user_id=" + UDID +
                    "&ext_user_id_type=1&" +
                    noConstReceiptDataString +
                    "&sandbox=" + SANDBOX +
                    "&sig=" + sig;

        }

        // Joined directly with the path, so the returned address has to include its trailing
        // slash.
        final String to_address = TokensBalanceWrapper.nativeGetTokensServerAddress();
        final String urlString = to_address + eventRequest;
        // The method returns at once; results arrive only through the native callbacks.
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

                    // Any status other than 200, including other 2xx codes and redirects, is
                    // reported as a failure.
                    if( httpConn.getResponseCode() != 200 ) {

                        // Inform native side.
                        ReceiptVerifyWrapper.nativeRequestFailed();
                        return;
                    }
                    in = httpConn.getInputStream();
                }
                catch( Exception exception ) {

                    // Covers a malformed URL, connect timeout and I/O errors; each path ends in
                    // exactly one native callback.
                    ReceiptVerifyWrapper.nativeRequestFailed();
                    return;
                }

                // Read out data.
                String output = null;
                StringBuffer sb = new StringBuffer();
                try {
                    BufferedReader buffer = new BufferedReader( new InputStreamReader(in) );
                    String s = "";
                    // readLine drops line terminators, so a multi-line body reaches native code
                    // joined without newlines.
                    while( (s = buffer.readLine()) != null ) {
                        sb.append(s);
                    }
                    output = sb.toString();
                }
                catch (Exception exception) {

                    // Error! Return!
                    ReceiptVerifyWrapper.nativeRequestFailed();
                    return;
                }

                // Pass the output data to the native side.
                ReceiptVerifyWrapper.nativeProcessResponse(output);
            }
        };

        // Start the thread.
        thread.start();
    }


    /**
     * Hashes the string's bytes in the platform default charset.
     */
    private static byte[] getHash(String password) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        digest.reset();
        return digest.digest(password.getBytes());
    }

    private static String bin2hex(byte[] data) {
        // Signum 1 makes BigInteger read the bytes as unsigned, and the width data.length*2
        // zero-pads, so 32 bytes always give 64 uppercase hex digits with leading zeros kept.
        return String.format("%0" + (data.length*2) + "X", new BigInteger(1, data));
    }


    // Hash string, from byte[] to string.
    public final static String md5(String s) {

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Each byte becomes two lowercase hex digits: 0xFF & widens without sign, so -1 gives
            // "ff" and 0x0A is padded to "0a".
            for (int i=0; i<messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
            // An empty string becomes the signature if MD5 is unavailable.
            return "";
        }
    }

}
