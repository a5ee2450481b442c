/*
 * Sends one HTTP request on a background thread and turns the server's JSON answer into delegate
 * callbacks. sendRequest stores the full address, payload, operation code and request type in
 * fields, then starts a Thread on this object, whose run method reads those fields, performs a
 * POST or GET and passes the body to onPostExecute. onPostExecute picks a branch by operation
 * code: 24 checks for a forced update, 8 checks for a gift and 10 records a push token. Only codes
 * 8 and 24 report to the delegate, and every callback runs on the worker thread, not the caller's.
 */
package com.norvitra.Utils;

import android.util.Log;

import com.norvitra.nwutilitylib.NwUtilityLib;
import com.norvitra.nwutilitylib.NwUtilityLibDelegate;
import com.norvitra.nwutilitylib.PushNotifications.NwGCMDataObject;
import com.norvitra.nwutilitylib.PushNotifications.NwGCMManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**HTTP sender class.
 */
public class NwHttpConnection implements Runnable {
	private NwUtilityLibDelegate mUtilityLibDelegate; // delegate that receives the results
	private String mServerAddress;
	/**
	 * Fixed two-slot buffer reused by every request: [0] holds the full address, [1] the payload
	 * sent by POST.
	 */
	private String[] params;
	/**
	 * Selects how run and onPostExecute handle the answer; only 8, 10 and 24 have branches, and
	 * other codes discard the result.
	 */
	private int mOperationCode;
	private NwUtilityLibConstants.NW_UTILITY_STORE mPlatformName;
    /**
     * Must not be null, since run calls equals on it; only the exact string "POST" gives a POST.
     */
    private String mRequestType;
	
	/** Constructor
	 * 
	 * @param serverAddress
	 * @param utilityLibDelegate
	 */
	public NwHttpConnection(String serverAddress, NwUtilityLibDelegate utilityLibDelegate){
		mServerAddress = serverAddress;
		
		mUtilityLibDelegate = utilityLibDelegate;
		
		// Allocated once, so each sendRequest overwrites the values of the previous one.
		params = new String[2];
	}
	
	/**
	 * The worker thread reads the fields set here after start, so they hold whatever the latest
	 * call on this instance stored.
	 */
	public boolean sendRequest(final String path, final String data, final long dataLength, int op_code, String requestType) throws IOException {
		Log.d("sendRequest", "serverAddr " + mServerAddress+ " path " +path+ " headersToSend "+ data);
		
		mOperationCode = op_code;
		String addr = mServerAddress;
        // The path is appended with no separator added: an address ending in "/api" and path
        // "/gift" give "/api/gift"; a null path sends to the address alone.
        if(path!= null)
            addr += path;
        
        mRequestType = requestType;

		params[0] = addr;
		params[1] = data;

        (new Thread(this)).start();
        
		// The result always arrives later through the delegate, never through this return value.
		return true;
	}

    /*
     *
     * init the request
     * */
    @Override
    @Deprecated
    public void run(){
        // Stays null when the GET fails or the status is not 200, which onPostExecute then reports
        // as a parse failure.
        String result = null;

        // Case-sensitive, so "post" or any other value falls through to a GET.
        if(mRequestType.equals("POST"))
        {
            HttpClient httpClient = null;
            HttpPost httpPost = null;
            String postParameters = null;

            String addr = params[0];

            try
            {
                httpClient = new DefaultHttpClient();
                httpPost = new HttpPost(addr);
                // Sent as a single form field json=<data>, with the value not
                // URL-encoded.
                postParameters = "json="+params[1];
                // The payload is encoded as UTF-8 but labelled as form data without URL escaping,
                // so characters such as "&" or "+" in it reach the server unescaped.
                StringEntity stringEntity = new StringEntity(postParameters, "UTF-8");
                stringEntity.setContentType("application/x-www-form-urlencoded");
                httpPost.setEntity(stringEntity);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream is = response.getEntity().getContent();
                int status= response.getStatusLine().getStatusCode();
                // Any status other than 200 takes the error branch even when a body was sent.
                if(is!= null && status == 200)
                {
                    result = convertInputStreamToString(is);
                }
                else
                {
                    result = null;
                    System.out.println("httpConnection: input stream is null");
                    // Non-200 answers are labelled as parse failures; code 10 gets no callback at
                    // all.
                    NwUtilityLibError error = new NwUtilityLibError("Failed to parse server's answer", NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE.NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER);
                    switch (mOperationCode) {
                        case 8: // gift check
                            mUtilityLibDelegate.CheckGiftAvailableCallback(false, -1, -1, error);
                            break;
                        case 24: // force update check
                            mUtilityLibDelegate.CheckForceUpdateCallback(false, null, null, null, error);
                            break;
                        default:
                            result = null;
                            break;
                    }
                    // Returning here skips onPostExecute, so the delegate receives exactly one
                    // callback for this request.
                    return;
                }
            }
            catch (Exception e)
            {
                String err = e.getMessage();
                result = err;
                System.out.println("httpConnection: exception " + err);
                // Any exception, from building the request to reading the body, is reported as an
                // HTTP error rather than a parse failure.
                NwUtilityLibError error = new NwUtilityLibError("Http connection error", NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE.NW_UTILITY_HTTP_ERROR);
                switch (mOperationCode) {
                    case 8: // gift check
                        mUtilityLibDelegate.CheckGiftAvailableCallback(false, -1, -1, error);
                        break;
                    case 24: // force update check
                        mUtilityLibDelegate.CheckForceUpdateCallback(false, null, null, null, error);
                        break;
                    default:
                        break;
                }
                return;
            }
            onPostExecute(result);
        }
        else
        {
            // Unlike the POST branch, failures here only print a stack trace and fall through with
            // result still null.
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpRequest = new HttpGet();


            try
            {
                // params[0] must be a valid URI; a URISyntaxException leaves result null.
                httpRequest.setURI(new URI(params[0]));

                HttpResponse response = httpClient.execute(httpRequest);
                InputStream is = response.getEntity().getContent();

                int status= response.getStatusLine().getStatusCode();
                if(is!= null && status == 200)
                {
                    result = convertInputStreamToString(is);
                }
                else
                    result = null;
            }
            catch (URISyntaxException e)
            {
                e.printStackTrace();
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // Reached on every GET outcome, so network errors reach the delegate through the null
            // check in onPostExecute.
            onPostExecute(result);
        }
    }


    /**
     * Runs on the worker thread. Any JSONException or NumberFormatException thrown in the branches
     * ends in the catch below, which gives codes 8 and 24 a parse-failure callback.
     */
    protected void onPostExecute(String result)
    {
        try
        {
            Log.d("onPostexecute", "op code "+mOperationCode+" result "+result);
            // A GET that failed or got no 200 answer leaves result null: reported as a parse failure.
            if(result == null)
                throw new JSONException("No answer from the server");
            // do server response analysis
            switch (mOperationCode)
            {
                case 24: // force update check
                    // read version, platform, OS, text and link from the "data" object
                    JSONObject jsonUpdate = new JSONObject(result);
                        // getJSONObject throws when "data" is missing, which becomes a parse
                        // failure.
                        JSONObject internalData = jsonUpdate.getJSONObject("data");
                        
                        // "version" is required and getString throws without it; platform, OS,
                        // text and link are optional and stay null when absent.
                        String newVersionName = internalData.getString("version");
                        String platform = internalData.has("platform") ? internalData.getString("platform") : null;
                        String os = internalData.has("OS") ? internalData.getString("OS") : null;
                        String text = internalData.has("text") ? internalData.getString("text") : null;
                        String link = internalData.has("link") ? internalData.getString("link") : null;
                        
                        if(newVersionName != null && !newVersionName.equals("")){
                        	// A platform naming any store other than GOOGLE_PLAY reports the
                        	// version but never forces the update.
                        	if (platform != null && !platform.equals(NwUtilityLibConstants.NW_UTILITY_STORE.GOOGLE_PLAY.name())) {
                        		mUtilityLibDelegate.CheckForceUpdateCallback(false, newVersionName, null, null, null);
                        		return;
                        	}

                        	// the update is not mandatory if it requires a higher OS version than the device has
                        	if (os != null && compareVersions(os.split("\\."),
									NwUtilityLib.sharedInstance().getOsVersion().split("\\."), 0) > 0) {
                        		// Example: server OS "9.0" against device "8.1" compares 9 with 8,
                        		// giving 1, so the update is not forced.
                        		mUtilityLibDelegate.CheckForceUpdateCallback(false, newVersionName, null, null, null);
                        		return;
							}
                        	
					// Parts are compared as numbers: installed "1.2" against "1.10" gives 1-1=0,
					// then 2-10=-8, so cmp<0 forces the update and passes link and text.
					int cmp = compareVersions(NwUtilityLib.sharedInstance().getVersionName()
							.split("\\."), newVersionName.split("\\."), 0);
                        	mUtilityLibDelegate.CheckForceUpdateCallback(cmp < 0, newVersionName, link, text, null);
                        }
                        else
                        {
                        	// An empty "version" is treated as an incomplete answer, not a parse
                        	// failure.
                        	NwUtilityLibError error = new NwUtilityLibError("No data received from the server", NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE.NW_UTILITY_INCOMPLETE_SERVER_ANSWER);
                            mUtilityLibDelegate.CheckForceUpdateCallback(false, null, null, null, error);
                        }
                    break;
                case 8: // gift check
                    // read gift, prevgifts and secleft from the "data" object
                    JSONObject json = new JSONObject(result);
                    // Missing "data" throws here and is reported as a parse failure.
                    JSONObject dataObject = json.getJSONObject("data");
                    if(dataObject != null)
                    {
                        // A server-side "et" key takes precedence: its presence means the gift
                        // fields are not read.
                        NwUtilityLibError error = getErrorFromServer(dataObject);
                        if(error == null)
                        {
                            // Only the value 1 means a gift; any other integer is false, and
                            // getInt throws when a field is absent.
                            boolean has_gift = dataObject.getInt("gift") == 1 ? true : false;
                            int prev_gifts = dataObject.getInt("prevgifts");
                            int sec_left = dataObject.getInt("secleft");

                            mUtilityLibDelegate.CheckGiftAvailableCallback(has_gift, prev_gifts, sec_left, null);
                        }
                        else
                        {
                            mUtilityLibDelegate.CheckGiftAvailableCallback(false, -1, -1, error);
                        }
                    }
                    else
                    {
                        NwUtilityLibError error = new NwUtilityLibError("No data received from the server", NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE.NW_UTILITY_INCOMPLETE_SERVER_ANSWER);
                        mUtilityLibDelegate.CheckGiftAvailableCallback(false, -1, -1, error);
                    }
                    break;
                // Never calls the delegate, whatever the answer.
                case 10: // push notification token registration
                    // we get json, read status field and handle it
                    if(result != null )
                    {
                        JSONObject jsonGCM = new JSONObject(result);
                        // status 1: the token was accepted, remember it as the old token
                        if(jsonGCM != null && jsonGCM.has("status") && jsonGCM.getInt("status") == 1)
                        {
                            // Copying the token into the old-token slot marks it as registered.
                            NwGCMDataObject dataObjectGCM = NwGCMManager.getGCMDataObject();
                            String curToken = dataObjectGCM.getToken();
                            String oldToken = dataObjectGCM.getOldToken();
                            if(curToken.equals(oldToken) == false)
                                dataObjectGCM.setOldToken(dataObjectGCM.getToken());

                            // Written after every accepted answer, even when the tokens were
                            // already equal.
                            NwGCMManager.WriteNotificationsSettingsFile();
                        }
                    }
                    break;
            }
        }
        catch (JSONException | NumberFormatException e)
        {
            e.printStackTrace();
            NwUtilityLibError error = new NwUtilityLibError("Failed to parse server's answer", NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE.NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER);
            // Codes other than 8 and 24 only get the printed stack trace.
            switch(mOperationCode)
            {
                case 8: // gift check
                    mUtilityLibDelegate.CheckGiftAvailableCallback(false, -1, -1, error);
                    break;
                case 24: // force update check
                    mUtilityLibDelegate.CheckForceUpdateCallback(false, null, null, null, error);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Compare versions numbers in string format
     * @param ver1
     * @param ver2
     * @param lv level
     * @return 0 if equals
     * <br> a positive value if ver1 is greater than ver2
     * <br> a negative value if ver2 is greater than ver1
     */
    private static int compareVersions(String[] ver1, String[] ver2, int lv) {
		// Pads the shorter array with "0" so both have equal length: "1.2" and "1.2.0" compare as
		// equal.
		int max = (ver1.length >= ver2.length) ? ver1.length : ver2.length;
		
		String[] ver1Arr = new String[max];
		String[] ver2Arr = new String[max];
		
		for (int i = 0; i < ver1.length; i++) {
			ver1Arr[i] = ver1[i];
		}
		for (int i = 0; i < ver2.length; i++) {
			ver2Arr[i] = ver2[i];
		}
		
		if (ver1.length < ver2.length) {
			for (int i = ver1.length; i < ver2.length; i++) {
				ver1Arr[i] = "0";
			}
		}
		if (ver2.length < ver1.length) {
			for (int i = ver2.length; i < ver1.length; i++) {
				ver2Arr[i] = "0";
			}
		}
		
		// Both arrays always have length max after padding, so once lv passes the last part the
		// else returns 0.
		if(ver1Arr.length > lv && ver2Arr.length > lv) {
			// A non-numeric part such as "2b" throws NumberFormatException, which onPostExecute
			// reports as a parse failure.
			int first = Integer.parseInt(ver1Arr[lv]);
			int second = Integer.parseInt(ver2Arr[lv]);
			// Equal parts recurse to the next level. Example: "2.0.1" against "2" pads to
			// "2","0","0"; levels 0 and 1 are equal, level 2 gives 1-0=1.
			if(first - second == 0) {
				return compareVersions(ver1Arr, ver2Arr, ++lv);
			}		
			else {
				return first - second;
			}
		}
		else {
			return ver1Arr.length - ver2Arr.length;
		}
	}

    /**
     * Converts from InputStream to String
     * @param is - the InputStream
     * @return the String
     * @throws IOException
     */
	private static String convertInputStreamToString(InputStream is) throws IOException
	{
		// No charset is given, so the platform's default charset decodes the body.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is ));
		String result="";
		String line = "";
		while((line = bufferedReader.readLine()) != null)
		{
			// readLine drops line breaks, so lines are joined with no separator; JSON still parses
			// since breaks between tokens are only whitespace.
			result += line ;
		}
		is.close();
		return result;
	}
	
	/**
     * Gets error from the server's response
     * @param obj - the JSON object
     * @return the error or null
     */
	private static NwUtilityLibError getErrorFromServer(JSONObject obj)
    {
        // Stays null when the object has no "et" key, meaning the server reported no error.
        NwUtilityLibError retVal= null;
        if(obj.has("et"))
        {
            try
            {
                // get error text
                String errorText = obj.getString("et");
                // The server's own text becomes the error message.
                retVal = new NwUtilityLibError(errorText, NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE.NW_UTILITY_SERVER_FAILED_TO_PROCESS_REQUEST);
            }
            catch (JSONException e)
            {
                // Reached only if reading the present "et" value as a string fails.
                retVal = new NwUtilityLibError("Malformed server answer", NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE.NW_UTILITY_INCOMPLETE_SERVER_ANSWER);
                e.printStackTrace();
            }
        }
        return retVal;
    }

}
