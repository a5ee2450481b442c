package com.vellafen.nwlthttp;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.cookie.Cookie;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts one request to the server on a background thread and hands the answer to native code.
 * The session cookies of every answer are kept for later requests and downloads.
 */
public class NwltHttpConnection implements Runnable {
	
	/** Shared by every connection, so all requests run in one session. */
	private static final BasicCookieStore sCookieStore = new BasicCookieStore();
	
	private String mServerAddress;
	private int mRequestType;
	private HttpPost mRequest;
	
	public NwltHttpConnection(String serverAddress, int requestType) {
		mServerAddress = serverAddress;
		mRequestType = requestType;
	}
	
	/**	Sends the first totalBytes bytes of data to the page and returns at once; the answer reaches
	 * RequestFinishedCallback from the request's thread.
	 */
	public void sendRequest(String page, String data, long totalBytes) throws IOException {
		mRequest = new HttpPost(mServerAddress + page);
		ByteArrayEntity entity = new ByteArrayEntity(data.getBytes("UTF-8"), 0, (int) totalBytes);
		entity.setContentType("application/x-www-form-urlencoded");
		mRequest.setEntity(entity);
		(new Thread(this)).start();
	}
	
	@Override
	public void run() {
		boolean result = false;
		String answer = "";
		DefaultHttpClient client = new DefaultHttpClient();
		client.setCookieStore(sCookieStore);
		try {
			HttpResponse response = client.execute(mRequest);
			if (response.getEntity() != null)
				answer = EntityUtils.toString(response.getEntity(), "UTF-8");
			result = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (IOException e) {
			e.printStackTrace();
		}
		RequestFinishedCallback(result, mRequestType, answer);
	}
	
	/** @return the session cookies as a Cookie header value, "" when there are none */
	public static String getCookies() {
		StringBuilder cookies = new StringBuilder();
		for (Cookie cookie : sCookieStore.getCookies()) {
			if (cookies.length() > 0)
				cookies.append("; ");
			cookies.append(cookie.getName()).append('=').append(cookie.getValue());
		}
		return cookies.toString();
	}
	
	// ################## Callback
	public static native void RequestFinishedCallback(boolean result, int requestType, String answer);
}
