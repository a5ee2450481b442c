package com.vellafen.nwlthttp;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.vellafen.utils.NwltFileInfoData;

import java.io.IOException;

/**
 * Static entry point holding the server address, the application Activity and the single-download
 * gate.
 */
public class NwltHttpLib {

	/**	Request type flag. */
	public static final int DOWNLOAD_FILE = 100;
	
	/** String with the URL of the server.	*/
	public static String pServerAddress;
	
	/** Singleton Object to avoid instance the Lib several times. */
	public static NwltHttpLib sharedInstance = new NwltHttpLib();
	
	/**	Get the singleton object.
	 * @return Singleton Object
	 */
	public NwltHttpLib getSharedInstance() {
		return sharedInstance;
	}
	
	/**	Sets the url directory of the server.
	 * @param serverUrl string with the url directory of the server.
	 * @return true if everything is ok
	 */
	public static boolean Initialize(String serverUrl) {
		// A null URL leaves the previous address and download state untouched and returns false.
		boolean result = false;
		
		if(serverUrl != null) {
			// Re-initialising clears the download gate.
			downloadingFile = false;
			pServerAddress = serverUrl;
			result = true;
		}
		
		return result;
	}
	
	/** Changes the server url. CAUTION: this should be called only from the code
	 * before send any request
	 * @param serverUrl string with the url directory of the server.
	 */
	public static void ChangeServer (String serverUrl)
	{
		// Unlike Initialize, this accepts null.
		pServerAddress = serverUrl;
	}
	
	/**	Perform the HTTP request using the post method.
	 * @param pTargetPage target page of the request.
	 * @param pData data to send to into the connection body.
	 * @param pTotalBytes length of the data used in the connection.
	 * @param pRequestType type of the request.
	 * @return true if everything is ok
	 */
	public static boolean postHttpRequest( String pTargetPage, String pData, long pTotalBytes, int pRequestType ) {
		boolean result = false;
    	
    	// Each request builds a new connection from the current address, so ChangeServer only
    	// affects requests made after it.
    	NwltHttpConnection conn = new NwltHttpConnection( pServerAddress, pRequestType );
    	
    	try {
			conn.sendRequest(pTargetPage, pData, pTotalBytes);
			// True only means sendRequest threw no IOException, not that the server accepted the
			// data.
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	return result;
	}
	
	
	
	/**	Holds the reference to our Activity so we can get the context.
	 */
	private static Activity mAppActivity = null;
	
	/**	This is a required function to be called before using anything from our library
	 * call it on your Activity onCreate function
	 * @param inProvidedActivity Activity that owns this APK.
	 */
	public static void initAppActivity(Activity inProvidedActivity) {
		// Kept statically because hasInternetConnection needs it to reach the connectivity system
		// service.
		mAppActivity = inProvidedActivity;
	}
	
	/**	@return The Activity for this application
	 */
	protected static Activity getAppActivity() {
		return mAppActivity;
	}
	
	/** check for internet connection */
	public static boolean hasInternetConnection() {
		boolean result = false;
		
		Activity activity = getAppActivity();
		// Without initAppActivity this logs and returns false rather than throwing.
		if( activity == null ) {
			Log.e( "NwCGSLib", "null activity. Please call initAppActivity");
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// No active network counts as no connection.
			if (activeNetworkInfo == null) {
				result = false;
			} else {
				result = activeNetworkInfo.isConnected();
			}
		}
		
		return result;
	}
	
	
	
	static boolean downloadingFile = false;
	public static boolean downloadFile(NwltFileInfoData fileInfo)
	{
		// While the gate is set, further downloads are refused with false.
		if( downloadingFile == true )
		{
			// if a file is downloading cannot download another
			return false;
		}
		
		// Returns once the thread is started; the outcome arrives later through the native finish
		// callback.
		downloadingFile = true;
		NwltDownloadFile.downloadFile(fileInfo);
		
		return true;
	}
}
