/*
 * Loads a leaderboard from a one-line JSON file into a Vector of Entry objects during
 * construction. The file must hold an object whose "body" object has a "leaderBoard" array of
 * entry objects, and each element becomes one Entry in array order. Read and JSON errors are
 * logged, so a bad file yields a partly filled or empty list rather than an exception.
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

public class LeaderboardData
{
    Vector <Entry> entries = new Vector <> ();

    public class Entry
    {
        int    avatarId;
        String userPlayTag;
        int    score;
        int    position;

        /**
         * A missing or mistyped field logs and stops here, leaving that field and the ones after
         * it at 0 or null; the Entry is still added.
         */
        Entry (JSONObject entry_object)
        {
            try
              {
                avatarId    = entry_object.getInt ("avatarId");
                userPlayTag = entry_object.getString ("userPlayTag");
                score       = entry_object.getInt ("score");
                position    = entry_object.getInt ("position");
              }

            catch (JSONException ex)
              {
                Log.d ("GameStick", "JSON error: exception = " + ex.toString ());
              }
        }
    }

    LeaderboardData (String leaderboard_filename)
    {
        BufferedReader json_file = null;

        try
          {
            json_file = new BufferedReader (new FileReader (leaderboard_filename) );

            String json_string = json_file.readLine ();

            // An empty file has no line; it fails as empty JSON.
            if (json_string == null)
              {
                json_string = "";
              }

            JSONObject json_object = new JSONObject (json_string);

            JSONObject body_object = json_object.getJSONObject ("body");

            JSONArray entries = body_object.getJSONArray ("leaderBoard");

            // If the element at index 2 fails getJSONObject, the first two entries stay in the
            // list and the rest are dropped.
            for (int loop_index = 0; loop_index < entries.length (); ++ loop_index)
              {
                JSONObject entry_object = entries.getJSONObject (loop_index);

                this.entries.add (new Entry (entry_object) );
              }
          }

        catch (IOException ex)
          {
            Log.d ("GameStick", "File IO Error: exception = " + ex.toString ());
          }

        catch (JSONException ex)
          {
            Log.d ("GameStick", "JSON error: exception = " + ex.toString ());
          }

        finally
          {
            // The reader is closed whenever it was opened, whether or not parsing succeeded.
            try
              {
                if (json_file != null)
                  {
                    json_file.close ();
                  }
              }
            catch (IOException ex)
                {
                    Log.d ("GameStick", "json_file.close (): File IO Error: exception = " + ex.toString ());
                }
          }
    }
}
