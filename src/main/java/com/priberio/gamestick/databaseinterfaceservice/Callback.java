/*
 * Base of the per-key hooks given to JSONParser: subclasses override only the hook for the JSON
 * kind their key holds, and the defaults ignore the value and create no element.
 */
package com.priberio.gamestick.databaseinterfaceservice;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Callback
{
	void onObject(JSONParser parser, JSONObject prop, Object context, String name) {}
	void onValue(JSONParser parser, Object prop, Object context, String name) {}
	void onArray(JSONParser parser, JSONArray prop, Object context, String name) {}

	// Creates the element an array entry is parsed into
	Object createElement(Object context)
	{
		return null;
	}
}
