/*
 * Blocking HTTP GET helper shared by the whole process through a lazily created singleton.
 * makeHttpRequest opens a connection with fixed timeouts, reads the whole body into one string,
 * and returns null if the URL is malformed or any I/O fails. The method is synchronized because
 * the connection is kept in an instance field, so only one request runs at a time.
 */
package com.zenlelor.ads.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdManagerHttpClient
{	
	/**
	 * Milliseconds, applied separately to connect and to read.
	 */
	static final int CONNECTION_TIMEOUT = 20000;
	static String API_CALL_GET_DATA = null;
	
	HttpURLConnection m_connection = null;
	
	private static AdManagerHttpClient sharedInstance;
	
	private AdManagerHttpClient()
	{
		
	}
	
	
	public static synchronized AdManagerHttpClient getInstance()
	{
		if(sharedInstance == null)
			sharedInstance = new AdManagerHttpClient();
		return sharedInstance;
		
	}
	
	public synchronized String makeHttpRequest(String url)
	{
		BufferedReader reader = null;
		try 
		{ 
			m_connection = (HttpURLConnection) new URL(url).openConnection();
			
			// set connection parameters
			m_connection.setUseCaches(false);
			m_connection.setConnectTimeout(CONNECTION_TIMEOUT);
			m_connection.setRequestProperty("connection", "close");
			m_connection.setReadTimeout(CONNECTION_TIMEOUT);
			m_connection.setRequestMethod("GET");
			m_connection.setDoOutput(false);

			reader = new BufferedReader(new InputStreamReader(m_connection.getInputStream()));

			StringBuilder sb = new StringBuilder();
			String line = null;
			
			// readLine drops line terminators, so a multi-line body comes back with its lines
			// joined without separators.
			while ((line = reader.readLine()) != null) 
			{
				sb.append(line);
			}
			
			// The finally block still runs after this return, disconnecting and closing the
			// reader.
			return sb.toString();
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		finally
		{
			if(m_connection != null)
			{
				m_connection.disconnect();
			}
			if(reader != null)
			{
			    try {
			        reader.close();
			    }
			    catch ( final IOException ioe )
			    {
			        ioe.printStackTrace();
			    }
			}
		} 
		
		// Reached after a caught exception, including HTTP error statuses, for which
		// getInputStream throws an IOException.
		return null;
	}
}
