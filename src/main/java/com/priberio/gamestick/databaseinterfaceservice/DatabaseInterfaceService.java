/*
 * Sends game-service requests to a console service as explicit service intents, and turns the
 * replies into calls on a caller-supplied IJavaDatabaseInterfaceResponse. The constructor maps
 * each Request to a ResponseDelegate. It then starts a looper thread and blocks on the shared lock
 * until that thread's Messenger exists, so every intent built afterwards can carry it. Replies
 * arrive as Messages on that thread, where JavaResponseHandler picks a delegate by the echoed
 * request ordinal. The delegates parse the JSON reply file named by "destination", and the handler
 * deletes that file afterwards.
 */
package com.priberio.gamestick.databaseinterfaceservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseInterfaceService
{

	/**
	 * Callbacks run on the looper thread, not on the thread that sent the request; userData is the
	 * reply's user_data, which the request intent carried, so callers can match replies to
	 * requests.
	 */
	public interface IJavaDatabaseInterfaceResponse
	{
		public void LeaderBoard_GetTop50_Response(LeaderboardData leaderboardData, int userData);
		public void LeaderBoard_GetRange_Response(LeaderboardData leaderboardData, int userData);
		public void LeaderBoard_GetNearest_Response(LeaderboardData leaderboardData, int userData);
		public void LeaderBoard_SaveScore_Response(int userData);
		public void Game_SaveState_Response(int userData);
		public void Game_LoadState_Response(InputStream gameState, int userData);
		public void Achievement_GetAllAchievements_Response(Achievements achievements, int userData);
		public void Achievement_SetAchievementComplete_Response(int userData);
		public void Analytics_GameEvent_Response(int userData);
		public void InAppPurchase_GetPurchasedItems_Response(AppItems purchasedItems, int userData);
		public void InAppPurchase_GetItemsForPurchase_Response(AppItems purchasableItems, int userData);
		public void InAppPurchase_PurchaseItem_Response(boolean purchaseResult, int userData);
		public void InAppPurchase_GetPurchasedItemURL_Response(String url, int userData);
		
		/**
		 * Called when a reply has id 2, with the reply's error_code and extra, or with
		 * "no_response_delegate" when a success reply has no delegate mapped for its request.
		 */
		public void DatabaseRequestFailed(Request request, String error_code, String extra, int userData);
	}

	/**
	 * getValue is sent as the request name, while ordinal() is sent as request_id and used to
	 * recover the constant from the reply, so reordering the constants changes the ids on the
	 * wire.
	 */
	public enum Request
	{
		LeaderBoard_GetTop50 ("leaderboard_gettop50"),
		LeaderBoard_GetRange ("leaderboard_getrange"),
		LeaderBoard_GetNearest ("leaderboard_getnearest"),
		LeaderBoard_SaveScore ("leaderboard_savescore"),
		Game_SaveState ("game_savestate"),
		Game_LoadState ("game_loadstate"),
		Achievement_GetAllAchievements ("achievement_getallachievements"),
		Achievement_SetAchievementComplete ("achievement_setachievementcomplete"),
		Analytics_GameEvent ("analytic_gameevent"),
		InAppPurchase_GetPurchasedItems ("inapppurchase_getpurchaseditems"),
		InAppPurchase_GetItemsForPurchase("inapppurchase_getitemsforpurchase"),
		InAppPurchase_PurchaseItem("inapppurchase_purchaseitem"),
		InAppPurchase_GetPurchasedItemURL ("inapppurchase_getpurchaseditemurl");
		;
		
		private String value;
		
		Request(String _value)
		{
			value = _value;
		}
		
		public String getValue()
		{
			return value;
		}
	}

	/**
	 * Each delegate turns a success Bundle into its one matching callback; delegates with a
	 * payload must read the "destination" file inside handle, because the handler deletes that
	 * file right after handle returns.
	 */
	abstract class ResponseDelegate
	{
		abstract void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle);
	}

	Context context;
	LooperThread looperThread;
	/**
	 * A TreeMap accepts enum keys because enums compare by ordinal; it is filled only in the
	 * constructor, before the looper thread that reads it is started.
	 */
	TreeMap<Request, ResponseDelegate> responseDelegates = new TreeMap<Request, DatabaseInterfaceService.ResponseDelegate>();	
	/**
	 * Guards the looper thread's ready flag; the constructor waits on it and LooperThread.run
	 * notifies it.
	 */
	Object lock = new Object();


	public DatabaseInterfaceService(Context _context, final IJavaDatabaseInterfaceResponse response)
	{
		// Create out response delegate map
		responseDelegates.put (Request.LeaderBoard_GetTop50, new ResponseDelegate() { @Override void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle)	{ r.LeaderBoard_GetTop50_Response(new LeaderboardData(b.getString("destination")), handle); }});
		responseDelegates.put (Request.LeaderBoard_GetRange, new ResponseDelegate() { @Override void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle)		{ r.LeaderBoard_GetRange_Response(new LeaderboardData(b.getString("destination")), handle); }});
		responseDelegates.put (Request.LeaderBoard_GetNearest, new ResponseDelegate() { @Override void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle)		{ r.LeaderBoard_GetNearest_Response(new LeaderboardData(b.getString("destination")), handle); }});
		responseDelegates.put (Request.LeaderBoard_SaveScore, new ResponseDelegate() { @Override void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle)			{ r.LeaderBoard_SaveScore_Response(handle); }});
		responseDelegates.put (Request.Game_SaveState, new ResponseDelegate() { @Override void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle)					{ r.Game_SaveState_Response(handle); }});
		// The save is decoded into memory, so the stream stays readable after the reply file is
		// deleted; it is null if the file or its JSON could not be read.
		responseDelegates.put (Request.Game_LoadState, new ResponseDelegate() { @Override void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle)					{ r.Game_LoadState_Response(new GameState(r).readGameState(b.getString("destination")), handle); }});
		responseDelegates.put (Request.Achievement_GetAllAchievements, new ResponseDelegate() { @Override void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle)	{ r.Achievement_GetAllAchievements_Response(new Achievements(b.getString("destination")), handle); }});
		responseDelegates.put (Request.Achievement_SetAchievementComplete, new ResponseDelegate() { @Override void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle)	{ r.Achievement_SetAchievementComplete_Response(handle); }});
		responseDelegates.put (Request.Analytics_GameEvent, new ResponseDelegate() { @Override void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle)	{ r.Analytics_GameEvent_Response(handle); }});
		responseDelegates.put (Request.InAppPurchase_GetPurchasedItems, new ResponseDelegate() { @Override void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle)	{ r.InAppPurchase_GetPurchasedItems_Response(new AppItems(b.getString("destination")), handle); }});
		responseDelegates.put (Request.InAppPurchase_GetItemsForPurchase, new ResponseDelegate() { @Override void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle)	{ r.InAppPurchase_GetItemsForPurchase_Response(new AppItems(b.getString("destination")), handle); }});
		// A purchase counts as successful only when the reply body has success true and action
		// CLOSEPAYMENT; the URL reply yields the first product's URL, or an empty string when
		// there are no products.
		responseDelegates.put (Request.InAppPurchase_PurchaseItem, new ResponseDelegate() { @Override void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle)	{ r.InAppPurchase_PurchaseItem_Response(new PurchaseItem(b.getString("destination")).isSuccess(), handle); }});
		responseDelegates.put (Request.InAppPurchase_GetPurchasedItemURL, new ResponseDelegate() { @Override void handle (Bundle b, IJavaDatabaseInterfaceResponse r, int handle)	{ r.InAppPurchase_GetPurchasedItemURL_Response(new PurchasedItemURL(b.getString("destination")).getUrl(), handle); }});
		
		
		// Create the looper thread to handle notifications from the database interface

		context = _context;
		
		// The thread builds its Messenger inside run(), so getMessenger returns null until ready
		// is set; createRequestIntent depends on the wait below having finished.
		looperThread = new JavaLooperThread (response, responseDelegates);
		looperThread.start();

		// Wait for the thread to post itself ready

		synchronized (lock)
		{
			// The loop rechecks ready under the same lock, so a notify sent before this wait began
			// is not missed. An interrupt is only logged and the wait resumes, so the constructor
			// returns only once the thread is ready.
			while (!looperThread.isReady())
			{
				try
				{
					lock.wait();
				}
				catch (InterruptedException e)
				{
					Log.d("GameStick", "Interrupted exception: " + e);
				}
			}
		}
	}

	abstract class LooperThread extends Thread
	{
		protected LooperThread()
		{
		}

		Messenger messenger;


		@Override
		public void run()
		{
			// prepare must come before createHandler, because the handler binds to this thread's
			// Looper; loop() then blocks here, dispatching replies for the rest of the thread's
			// life.
			Looper.prepare();
			messenger = new Messenger(createHandler());


			synchronized (lock)
			{
				// Setting ready under the lock makes the messenger written just before it visible
				// to the waiting constructor.
				ready = true;
				lock.notifyAll();
			}

			Looper.loop();
		}

		public abstract Handler createHandler();

		public Messenger getMessenger()
		{
			return messenger;
		}

		boolean ready = false;

		boolean isReady()
		{
			return ready;
		}
	}


	Intent createRequestIntent(Request request, int userData)
	{
		// The reply Messenger travels in the intent so the service can answer this instance
		// directly; request_id is the ordinal that the handler later maps back to a Request.
		Intent intent = new Intent ("com.priberio.gamestick.databaseinterfaceservice.DATABASE_REQUEST_INTENT");

		// Only the console's service, in the package the action is named after, may answer.

		intent.setPackage("com.priberio.gamestick.databaseinterfaceservice");

		intent.putExtra("request", request.getValue());
		intent.putExtra("request_id", request.ordinal());
		intent.putExtra("application_package_name", context.getPackageName());

		// Get the messenger from the thread so we can send it in the intent

		intent.putExtra("response", looperThread.getMessenger());
		intent.putExtra("user_data", userData);

		return intent;
	}
	

	void sendIntent(Intent intent)
	{
		// Android 5 refuses implicit service intents: address the console's service that answers the action.
		ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
		// If no service answers the action, the intent is dropped silently, and no callback, not
		// even DatabaseRequestFailed, ever fires for this request.
		if (service != null)
		{
			intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
			context.startService(intent);
		}
	}

	class JavaResponseHandler extends Handler
	{
		IJavaDatabaseInterfaceResponse r;
		TreeMap<Request, ResponseDelegate> responseDelegates;

		public JavaResponseHandler(IJavaDatabaseInterfaceResponse _r, TreeMap<Request, ResponseDelegate> _responseDelegates)
		{
			r = _r;
			responseDelegates = _responseDelegates;
		}

		@Override
		public void handleMessage(Message message)
		{
			Bundle b = message.getData();
			// request_id indexes Request.values(); an out-of-range id throws here, and a missing
			// key reads as 0, which is LeaderBoard_GetTop50.
			Request request = Request.values()[b.getInt("request_id")];
			
			// id 1 means success and 2 means failure; any other id invokes no callback but still
			// reaches the file deletion below.
			switch (b.getInt("id"))
			{
				case (1):
				{
					Log.d("GameStick", "Database Request Success (JAVA)");
					ResponseDelegate del = responseDelegates.get(request);

					if (del != null)
						del.handle(b, r, b.getInt("user_data"));
					else
						r.DatabaseRequestFailed(request, "no_response_delegate", "", b.getInt("user_data"));
				}
				break;
				
				case (2):
				{
					Log.d("GameStick", "Database Request Failed (JAVA)");
					
					r.DatabaseRequestFailed(request, b.getString("error_code"), b.getString("extra"),  b.getInt("user_data"));
				}
				break;
			}
			
			// This runs after the callback for every reply, so the destination file is removed
			// whether the request succeeded, failed or had no delegate.
			String dest = b.getString("destination");
			
			if (dest != null && dest.length() > 0)
			{
				File file = new File (dest);
			
				if (file.exists())
				{
					Log.d("GameStick", "Deleting file (JAVA): " + dest);
					file.delete();
				}
			}
		}
	}
	
	class JavaLooperThread extends LooperThread
	{
		IJavaDatabaseInterfaceResponse r;
		TreeMap<Request, ResponseDelegate> responseDelegates;

		public JavaLooperThread(IJavaDatabaseInterfaceResponse _r, TreeMap<Request, ResponseDelegate> _responseDelegates)
		{
			super();
			r = _r;
			responseDelegates = _responseDelegates;
		}

		@Override
		public Handler createHandler()
		{
			return new JavaResponseHandler(r, responseDelegates);
		}
	}
	
    /**
     * The response argument is ignored, and instances hold no state.
     */
    class GameState
    {

		GameState(IJavaDatabaseInterfaceResponse response)
		{
		}
		
		InputStream readGameState(String source)
		{
			InputStream result = null;
			BufferedReader json_file = null;
			try
			{
				json_file = new BufferedReader(new FileReader(source));

				// Only the first line is parsed, so the reply JSON must be on a single line; for
				// example, {"body":{"gameState":"..."}} yields the Base64-decoded bytes of
				// gameState.
				String first_line = json_file.readLine();

				// An empty file has no line; it fails as empty JSON.
				if (first_line == null)
					first_line = "";

				JSONObject json = new JSONObject(first_line);

				json = json.getJSONObject("body");
				
				Log.d("GameStick", "Base64 data is : " + json.getString("gameState"));
				
				Base64 decoder = new Base64();

				// The whole save is decoded into a byte array here, which is why the returned
				// stream outlives the deleted file.
				result = new ByteArrayInputStream(decoder.decode(json.getString("gameState").getBytes()));
			}
            catch (IOException exception)
            {
                Log.d("GameStick", "File IO Error: exception = " + exception.toString());
            }
            catch (JSONException exception)
            {
                Log.d("GameStick", "JSON error: exception = " + exception.toString());
            }
			finally
			{
				if (json_file != null)
				{
					try
					{
						json_file.close();
					}
					catch (IOException exception)
					{
						Log.d("GameStick", "json_file.close (): File IO Error: exception = " + exception.toString());
					}
				}
			}

			return result;
		}

    	
    }
    
    class PurchasedItemURL
    {
        String url;
    	
        PurchasedItemURL(String source)
        {
            
            AppItems items = new AppItems(source);
            
            url = "";
            
            // Only the first product counts; a reply with no products leaves url empty rather than
            // null.
            if (!items.getProducts().isEmpty())
            {
                url = items.getProducts().get(0).getUrl();
            }
            
        }
        
        String getUrl()
        {
            return url;
        }
    }
    
    class PurchaseItem
    {

        boolean success;
        
        PurchaseItem(String source)
        {

            success = false;
            
            BufferedReader json_file = null;

            try
            {
                json_file = new BufferedReader(new FileReader(source));
                
                String first_line = json_file.readLine();

                // An empty file has no line; it fails as empty JSON.
                if (first_line == null)
                    first_line = "";
                
                JSONObject root = new JSONObject(first_line);
                JSONObject body = root.getJSONObject("body");
                
                // getBoolean and getString throw JSONException when a key is missing, which lands
                // in the catch and leaves success false; an action other than CLOSEPAYMENT also
                // leaves it false.
                if (body.getBoolean("success"))
                {
                    if (body.getString("action").equals("CLOSEPAYMENT"))
                    {
                        success = true;
                    }
                }

            }
            catch (IOException exception)
            {
                Log.d("GameStick", "File IO Error: exception = " + exception.toString());
            }
            catch (JSONException exception)
            {
                Log.d("GameStick", "JSON error: exception = " + exception.toString());
            }
            finally
            {
                if (json_file != null)
                {
                    try
                    {
                        json_file.close();
                    }
                    catch (IOException exception)
                    {
                        Log.d("GameStick", "json_file.close (): File IO Error: exception = " + exception.toString());
                    }
                }
            }            
        }
        
        boolean isSuccess()
        {
            return success;
        }
        
    }
    
    /**
     * Each public request method only sends; the answer arrives later through the matching
     * callback on the looper thread, carrying userData back.
     */
    public void getPurchasedItems(int userData)
    {
        sendIntent (createRequestIntent(Request.InAppPurchase_GetPurchasedItems, userData));
    }

    public void getItemsForPurchase(int userData)
    {
        sendIntent (createRequestIntent(Request.InAppPurchase_GetItemsForPurchase, userData));
    }
    
    public void purchaseItem(String _itemId, int userData)
    {
        Intent i = createRequestIntent(Request.InAppPurchase_PurchaseItem, userData);

        // itemid is added after createRequestIntent, as the one request-specific extra these
        // methods send.
        i.putExtra("itemid", _itemId);

        sendIntent(i);
    };

}
