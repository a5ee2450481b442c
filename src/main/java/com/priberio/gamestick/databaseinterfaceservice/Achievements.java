/*
 * Loads achievement records from a JSON file into a list of Item objects, one per entry of the
 * "achievements" array inside the top-level "body" object. The constructor does all the work: it
 * reads the file, parses it with org.json and builds the items. IO and JSON errors are logged
 * rather than thrown, so the object may end up with an empty or partly filled list.
 */
package com.priberio.gamestick.databaseinterfaceservice;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Achievements
{  
	public class Item {	
		int itemId;
		String achievementType;
        String achievementName;
        String description;
        int xpValue;
        String fileName;
        String fileUrl;
        int isCurrentUserOwner;
		
		/**
		 * Fields are read in order, and a missing key or wrong type stops at that field; earlier
		 * fields keep their values, later ones stay at defaults, and the caller still adds the
		 * Item.
		 */
		Item(JSONObject jsonItem){
			try {		   		
				itemId = jsonItem.getInt("id");
				achievementType = jsonItem.getString("achievementType");
				achievementName = jsonItem.getString("achievementName");
				description = jsonItem.getString("description");
				xpValue = jsonItem.getInt("xpValue");
				fileName = jsonItem.getString("fileName");
				fileUrl = jsonItem.getString("fileUrl");
				isCurrentUserOwner = jsonItem.getInt("isCurrentUserOwner");
	        	  
        	} catch (JSONException e) {
        		Log.d("GameStick","JSON error: exception = " + e.toString());
        	}
		}	
	}

	Vector <Item> items ;
	
	Achievements(String path){
		items = new Vector<Item>();		
		BufferedReader json_file = null;	
		String json_string;
		try {
			json_file = new BufferedReader(new FileReader(path));
			// Only the first line is read, so the whole JSON document must sit on one line.
			json_string = json_file.readLine();
			// An empty file has no line; it fails as empty JSON.
			if (json_string == null)
				json_string = "";
			JSONObject jobject = new JSONObject(json_string);
			JSONObject jBody = jobject.getJSONObject("body");
			
			JSONArray jsonArray = jBody.getJSONArray("achievements");
		      // If an entry fails to parse here, the items already added stay in the list.
		      for (int i = 0; i < jsonArray.length(); i++) {
		    	  JSONObject jsonItem = jsonArray.getJSONObject(i);		    	
		    	  items.add(new Item(jsonItem));		    	  
		      }
			
			
		} catch (IOException e) {
			Log.d("GameStick", "File IO Error: exception = " + e.toString());
			
		} catch (JSONException e) {
			Log.d("GameStick","JSON error: exception = " + e.toString());
		}finally{
			// The reader is closed whether or not parsing succeeded; it is still null when opening
			// the file failed.
			if (json_file != null){
				try{
					json_file.close();
				}catch (IOException e){
					Log.d("GameStick", 
						"json_file.close (): File IO Error: exception = " + e.toString());
				}
			}
		}
	}	
}
