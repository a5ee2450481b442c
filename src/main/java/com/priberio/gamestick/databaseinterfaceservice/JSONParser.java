/*
 * Reads a one-line JSON document from a file and walks it, handing each recognised key to a
 * caller-supplied Callback. The constructor stores the text, and parse turns it into a JSONObject
 * for parseObject. parseObject matches keys against a JSONParserData table and calls onObject,
 * onArray or onValue by the value's type. Callbacks receive the parser itself, which lets them
 * call parseObject or parseArray on nested data, with the values object carried down as context.
 * JSON errors are logged under the GameStick tag rather than thrown.
 */
package com.priberio.gamestick.databaseinterfaceservice;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * IMPLEMENT INTERFACE AND USE DEPENDING ON TYPE OF ELEMENT FOUND IN "parse_data_set":
 *
 * onObject () - JSONObject - Name/value pairs
 * onArray ()  - JSONArray - Array of JSONData objects (Callback's)
 * onValue ()  - Could be String/Integer/Boolean type
 */


public class JSONParser
{
    /**
     * Raw JSON text; it is empty when the file was missing, unreadable or empty, which makes parse
     * fail and log.
     */
    String json;

    /**
     * Only the first line of the file is read, so the JSON must sit on one line. Any failure to
     * open or read the file, or an empty file, leaves json empty.
     */
    public JSONParser (String input_json_filename)
    {
        // Read in file
        BufferedReader json_file = null;

        try
          {
            json_file = new BufferedReader (new FileReader (input_json_filename) );

            json = json_file.readLine ();

            if (json == null)
              {
                json = "";
              }
          }
        catch (Exception ex)
          {
            json = "";
          }
        finally
          {
            try
              {
                if (json_file != null)
                  {
                    json_file.close ();
                  }
              }
            catch (Exception ex) {}
          }
    }

    /**
     * Calls createElement once per array element, before that element is fetched, and parses the
     * element with the returned object as its context, so three elements give three calls. A
     * non-object element throws JSONException, which stops the loop and is logged; earlier
     * elements have already been delivered.
     */
    public void parseArray (JSONArray array, Callback callback_type, JSONParserData parse_data_set [], Object values)
    {
        try
          {
            for (int loop_index = 0; loop_index < array.length (); ++ loop_index)
              {
                Object callback_info = callback_type.createElement (values);

                parseObject (array.getJSONObject (loop_index), parse_data_set, callback_info);
              }
          }

        catch (JSONException ex)
          {
            Log.d ("GameStick", "JSON error: exception = " + ex.toString() );
          }
    }

    public void parseObject (JSONObject object, JSONParserData parse_data_set [], Object values)
    {
        try
          {
            Iterator <String> object_iterator = object.keys ();

            while (object_iterator.hasNext () == true)
              {
                String the_key = object_iterator.next ();

                // Keys holding JSON null are skipped, so no callback ever sees a null value.
                if (object.isNull (the_key) == false)
                  {
                    for (JSONParserData current_data : parse_data_set)
                      {
                        // The match is exact and case-sensitive, and only the first table entry
                        // with this key is used. Keys absent from the table are ignored.
                        if (the_key.compareTo (current_data.getKey () ) == 0)
                          {
                            // A nested object wins over an array, and only a value that is neither
                            // reaches onValue.
                            JSONObject the_object = object.optJSONObject (the_key);

                                                  if (the_object != null)
                              {
                                current_data.getCallback ().onObject (this, the_object, values, current_data.getKey () );

                                break;
                              }

                            JSONArray the_array = object.optJSONArray (the_key);

                            if (the_array != null)
                              {
                                current_data.getCallback ().onArray (this, the_array, values, current_data.getKey () );

                                break;
                              }

                            Object the_value = object.opt (the_key);

                            current_data.getCallback ().onValue (this, the_value, values, current_data.getKey () );

                            break;
                          }
                      }
                  }
              }
          }

        catch (Exception ex)
          {
            Log.d ("GameStick", "JSON error: exception = " + ex.toString() );
          }
    }

    public void parse (JSONParserData parse_data_set [], Object callback_info)
    {
        try
          {
            // An empty json string throws here, so nothing is delivered.
            JSONObject object = new JSONObject (json);

            parseObject (object, parse_data_set, callback_info);
          }

        catch (JSONException ex)
          {
            Log.d ("GameStick", "JSON error: exception = " + ex.toString() );
          }
    }
}
