/*
 * Pairs a JSON key with the Callback that JSONParser.parseObject invokes when an object holds that
 * key.
 */
package com.priberio.gamestick.databaseinterfaceservice;

public class JSONParserData
{
    String  key;
    Callback callback;

    public JSONParserData (String key, Callback callback)
    {
        this.key = key;
        this.callback = callback;
    }

    public String getKey ()
    {
        return key;
    }

    public Callback getCallback ()
    {
        return callback;
    }
}
