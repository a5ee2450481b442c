// Stand-in for the Facebook SDK: a request to the Graph API. The Graph address is a setting, the
// system property facebook.graph.address (a local stand-in of the Graph API sets it); with none
// set, a request fails. It is sent on a thread of its own, with the access token's string, and its
// response comes to the callback on the main looper.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphRequest {

	public static final String ADDRESS_PROPERTY = "facebook.graph.address";

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final String method;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, String graphPath, String method, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.method = method;
		this.callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, "GET", callback);
	}

	public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
		return new GraphRequest(accessToken, "/" + id, "DELETE", callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GraphResponse response = execute();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}).start();
	}

	private GraphResponse execute() {
		try {
			String address = System.getProperty(ADDRESS_PROPERTY);
			if (address == null) {
				throw new IOException("no Graph address set in " + ADDRESS_PROPERTY);
			}
			Uri.Builder uri = Uri.parse(address + graphPath).buildUpon();
			for (String key : parameters.keySet()) {
				uri.appendQueryParameter(key, String.valueOf(parameters.get(key)));
			}
			if (accessToken != null) {
				uri.appendQueryParameter("access_token", accessToken.getToken());
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
			connection.setRequestMethod(method);
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			return json.has("error") ? new GraphResponse(null, json.getJSONObject("error").toString()) : new GraphResponse(json, null);
		} catch (IOException | JSONException e) {
			return new GraphResponse(null, e.toString());
		}
	}
}
