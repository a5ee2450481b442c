// Stand-in for the GameStick database service (the console's app that DatabaseInterfaceService sends
// its request intents to). It serves the in-app purchase requests: each answer is a one-line JSON
// file, sent back as a Message through the request's Messenger; the app handles it on its own
// thread and then deletes the file. The console account owns nothing and no payment is made unless
// a test's own call says so.
package com.zenlelor.engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

public class GameStickDatabaseService {

	private final JSONArray items = new JSONArray();
	/** Ids of the items the account owns. */
	public final Set<String> owned = new HashSet<String>();
	public boolean paying = false;
	/** When set, each answer file holds this text instead of the JSON answer. */
	public String brokenAnswer;

	private final ComponentName service = new ComponentName("com.priberio.gamestick.databaseinterfaceservice",
			GameStickDatabaseService.class.getName());

	/** Installs the service on the device, in the console's package: it answers the request intents' action. */
	public GameStickDatabaseService() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service,
				new IntentFilter("com.priberio.gamestick.databaseinterfaceservice.DATABASE_REQUEST_INTENT"));
	}

	public void sell(int id, String name, double cost, String currency) throws JSONException {
		items.put(new JSONObject().put("id", id).put("name", name).put("description", name).put("url", "")
				.put("cost", cost).put("currency", currency));
	}

	/** Answers each request the app has sent to this service, one after the other. */
	public void answerRequests() throws Exception {
		Intent request;
		while ((request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service.equals(request.getComponent())) {
				answer(request);
			}
		}
	}

	private void answer(Intent request) throws Exception {
		Bundle reply = new Bundle();
		reply.putInt("request_id", request.getIntExtra("request_id", 0));
		reply.putInt("user_data", request.getIntExtra("user_data", 0));
		reply.putInt("id", 1);
		JSONObject body = new JSONObject();
		String kind = request.getStringExtra("request");
		if (kind.equals("inapppurchase_getitemsforpurchase") || kind.equals("inapppurchase_getpurchaseditems")) {
			JSONArray products = new JSONArray();
			for (int i = 0; i < items.length(); ++i) {
				if (kind.equals("inapppurchase_getitemsforpurchase") || owned.contains(items.getJSONObject(i).get("id").toString())) {
					products.put(items.getJSONObject(i));
				}
			}
			body.put("success", true).put("message", "").put("products", products);
		} else if (kind.equals("inapppurchase_purchaseitem") && paying) {
			owned.add(request.getStringExtra("itemid"));
			body.put("success", true).put("action", "CLOSEPAYMENT");
		} else {
			reply.putInt("id", 2);
			reply.putString("error_code", kind.equals("inapppurchase_purchaseitem") ? "server_error" : "unsupported_request");
			reply.putString("extra", kind.equals("inapppurchase_purchaseitem") ? "payment can not be made" : kind);
		}
		File file = File.createTempFile("gamestick", ".json");
		try (Writer out = new FileWriter(file)) {
			out.write(brokenAnswer != null ? brokenAnswer : new JSONObject().put("body", body).toString());
		}
		reply.putString("destination", file.getPath());
		Message message = Message.obtain();
		message.setData(reply);
		((Messenger) request.getParcelableExtra("response")).send(message);
		for (long end = System.currentTimeMillis() + 5000; file.exists() && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
		}
	}
}
