/*
 * Talks to a carrier billing server over plain HTTP to price, sell and validate in-app products,
 * and keeps each product's bought state in shared preferences. Initialize copies product ids and
 * special indices from IAPManager and loads the stored state. The pricing, description and
 * purchase methods each show a progress overlay, send a GET whose query is signed with an MD5 of
 * the query text plus a salt, parse the reply and report results to IAPManager. checkProductsState
 * validates every id against the server and is reused by ValidateMRC and by the purchase path.
 * Most state is static and shared, per-operation in-connection flags block re-entry, and UI
 * changes are posted to a Handler created in Initialize.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds instance arrays for prices, URLs and states alongside static flags. Its network methods
 * block the calling thread until the HTTP request returns or times out, while every view change is
 * posted through layoutHandler.
 */
public class TMobileIAPActivity 
{
	//	Constants related with T-Mobile Platform
	
	static final String url_tmobile_3pg_validate =  "http://billing.example/qpassportal_tmobile/client/validate/";
	/**
	 * The validate URL receives the iid list from getIidsListAsString, price.php serves
	 * getAllTMobileInfo and getGameDescription, and price_iap.php serves getPricingInfo. Purchase
	 * URLs are not constants: they come back in pricing replies and are kept in m_pIAPURLs.
	 */
	static final String url_tmobile_3pg_price = "http://billing.example/qpassportal_tmobile/client/price.php";
	static final String url_tmobile_3pg_price_iap = "http://billing.example/qpassportal_tmobile/client/price_iap.php";
	static final String url_tmobile_3pg_validate_iap = "http://billing.example/qpassportal_tmobile/client/validate_iap/";
	static final String valid="=valid";
	static final String iid = "iid";
	/**
	 * Appended to the signed text just before hashing and never placed in the URL, so the
	 * receiving side needs the same value to recompute sig.
	 */
	static final String tmo_salt = "YOUR_SALT_HERE";
	
	private static final  String TAG = "FMK_3PG";

	/**
	 * Per-product values kept in m_pProducstState and stored in preferences under each product id;
	 * loadPrefs defaults a missing id to 0, which is IAP_NOT_BOUGHT.
	 */
	private static final  int IAP_NOT_BOUGHT 		= 0;
	private static final  int IAP_BOUGHT 			= 1;
	/**
	 * checkProductsState, on a valid subscription, and a successful subscription purchase both
	 * reset fmk_tmob_mrcGraceRun to this value; ValidateMRC takes one off each time it lets the
	 * game start offline.
	 */
	private static final  int TOTAL_GRACE_RUN_NUMBER  = 3;

	
	
	/**
	 * Preference file and keys; per-product states are stored under the product id strings
	 * themselves, next to the OTP flag and grace counter keys.
	 */
	private static String FMK_TMOB_PREFS = "FMK_PREFS";
	
	private static String FMK_TMOB_IAP_FULL_KEY	 		= "FMK_FULL";
	private static String FMK_TMOB_IAP_FULL_OTP_KEY	 	= "FMK_FULL_OTP";
	private static String FMK_TMOB_MRC_GRACE_RUN_KEY	= "FMK_FULL_MRC_GRACE_RUN";

	
	//	Options for the in-house MSISDN. used for debugging T-Mobile stuff
	public static boolean DISABLE_SYSTEM_SCREENS = true;
	/**
	 * Only when USE_HC_MSISDN is set does getHCMSISDN return one of the numbers below, picked by
	 * the first set flag among _1, _2 and _3; that number then goes into both the URL and the
	 * signed text.
	 */
	public static boolean USE_HC_MSISDN = false;
	public static boolean USE_HC_MSISDN_1 = false;
	public static boolean USE_HC_MSISDN_2 = false;
	public static boolean USE_HC_MSISDN_3 = true;
	public static String  HC_MSISDN1 = "15555550101"; 
	public static String  HC_MSISDN2 = "15555550102"; 
	public static String  HC_MSISDN3 = "15555550103";

    
    //  HTTP stuff
    static DefaultHttpClient mHTTPClient = null;
    /**
     * One request object reused by every network method; each sets its URI immediately before
     * execute.
     */
    static HttpGet getRequest = new HttpGet();

    
    //	In App Purchase related works
	//	Why -1 ? - If there is no MRC, there is no need of verification. This will be
	//	used to verify that the game has MRC or not
	static int m_nMRCIAPIndex = -1;
	/**
	 * Index of the full-game one-time product within m_pIAPIids, or -1; a product validated or
	 * bought at this index sets fmk_tmob_bought_otp_full.
	 */
	static int m_nFullGameIAPIndex = -1;
	static String m_pMRCIid = null;
	static String[] m_pIAPIids   = null;
	/**
	 * Re-entry guards, each set when its operation starts and cleared when it ends.
	 * m_bInConnection_Purchase also makes checkProductsState hold back its IAPManager callbacks,
	 * so the purchase path sends the single result itself.
	 */
	static boolean m_bInConnection_ValidateMRC    = false;
	static boolean m_bInConnection_Validate   = false;
	static boolean m_bInConnection_Purchase    = false;
	static boolean m_bInConnection_Pricing    = false;
	static boolean m_bInConnection_GameDesc    = false;
	static boolean m_bInConnection_AllInfo    = false;
	

	//	OTP checking
	static boolean fmk_tmob_bought_otp_full = false;
	/**
	 * -1 means no grace is left; loadPrefs also falls back to -1 when nothing is stored.
	 */
	static int fmk_tmob_mrcGraceRun = -1;

	/**
	 * Set by checkProductsState when its reply came back empty (exception or non-200 status) and
	 * read by ValidateMRC straight after that call.
	 */
	private static boolean m_bNetworkErrorOnValidate = false;

	/**
	 * ValidateMRC dereferences this on every branch, so it must point to the live verify screen
	 * before ValidateMRC runs.
	 */
	static VerifyScreenActivity verifyActivity = null;

	//	Set while the progress screen is shown
	private static boolean m_bManagerBusy = false;

    /**
     * Parallel to m_pIAPIids: slot i holds the price, purchase URL and bought state of product i.
     * Initialize allocates prices and URLs, and loadPrefs allocates the states.
     */
    private String[] m_pIAPPrices;
    private String[] m_pIAPURLs;
    private int[] m_pProducstState=null;
    private String m_pApplicationDesc=null;
    private int m_pTMobileGameId=-1;
    
    /**
     * Host layout from setMainLayout; the overlay is added to and removed from it.
     */
    private RelativeLayout mainActivityLayout = null;
    private RelativeLayout tmobLayout = null;
    private ProgressBar tmobProgressBar = null;
    private TextView tmobTextView = null;
    private Button tmobButton = null;
    
    /**
     * Created in Initialize, so it posts to the looper of the thread that called Initialize. Posts
     * run in order, so an overlay removal queued after a show takes effect after it.
     */
    private  Handler layoutHandler = null;
    private  static Activity m_pMainActivity;
    
    // Strings to show
    private  final static String purchaseSuccessText = "Purchase successful! Thank you for the purchase!";
    private  final static String purchaseFailedText = "Purchase failed!";
    private  final static String connectingText = "Connecting to T-Mobile Network...";
    private  final static String noNetText = "Please make sure you are connected to the T-Mobile Network and have wireless service.";
    /**
     * Handed to VerifyScreenActivity by startMrcScreen as its waiting and retry messages.
     */
    private static final String MRCVerifyText = "Retrieving information..."+noNetText;
    private static final String MRCErrorText = noNetText + " Subscription verification requires network coverage. Please enjoy this demo until coverage returns.";
    
    //******************** Initialize manager ********************    

	void Initialize (Activity act)
	{
	    // Must run before any other method: it stores the activity used for preferences and views
	    // and creates layoutHandler, which the Handler constructor binds to the calling thread's
	    // looper.
	    m_pMainActivity = act;
		layoutHandler = new Handler();
	
		//	Take all IAP ids from the IAP manager
		m_nMRCIAPIndex = IAPManager.getMRCIAPIndex();
		m_nFullGameIAPIndex = IAPManager.getFullGameIAPIndex();
		m_pTMobileGameId = IAPManager.getTMobileGameId();
		m_pIAPIids = IAPManager.getIAPList();
		
		//	No IAP at all: disable the market
		if (m_pIAPIids == null )
		{
			// With no product list none of the request methods can build a query, so the store is
			// switched off and the arrays stay null.
			AppConfig.s_bDisableMarket = true;
		}
		else
		{
			//	Load Preferences
			loadPrefs();
			//	Initialize URLs and Prices
			m_pIAPURLs = new String[m_pIAPIids.length];
			// The arrays start full of nulls, so isPurchaseReady stays false until a pricing reply
			// fills every slot.
			m_pIAPPrices = new String[m_pIAPIids.length];			
		}
		
	}	
	//******************** MRC ********************   
	public void startMrcScreen()
	{
		// With a subscription product present, the verify screen is launched from a background
		// thread after a one second sleep and reaches this manager through m_pTMobileManager.
		// Without one, ValidateMRC runs directly on the calling thread.
		if (AppConfig.debugging) Log.d(TAG,"startMrcScreen()");
		// no MRC - no verification
    	if ( m_nMRCIAPIndex != -1 )
    	{
    		if (AppConfig.debugging) Log.d(TAG,"startMrcScreen() mrcIndex != -1");
    		VerifyScreenActivity.m_pVerifyingString = MRCVerifyText;
    		VerifyScreenActivity.m_pRetryString = MRCErrorText;
    		VerifyScreenActivity.m_pTMobileManager = this;
    	
    		new Thread(new Runnable() { 
    			 
				@Override
				public void run() { 
	
					try { 
						// Delay before launching; an interrupt only ends the wait early.
						Thread.sleep(1000); 
					} catch (Exception e) { 
			    	 } 
				    
					Intent myIntent = new Intent(m_pMainActivity, VerifyScreenActivity.class);	
					
					if (AppConfig.debugging) Log.d(TAG,"StartActivity Verify!");
					m_pMainActivity.startActivity(myIntent);

					} 
				}).start(); 
    	}
    	else
    		ValidateMRC();    		
	}
	
	public void ValidateMRC()
	{
		// Decides whether the game may start. It reloads stored state and revalidates online. Only
		// when a subscription exists and the online check failed does it fall back, first to the
		// stored full-game flag and then to the grace counter, before showing the retry screen.
		if (AppConfig.debugging) Log.d(TAG,"ValidateMRC()");
		
    	//	MRC check is based on the verification
    	m_bInConnection_ValidateMRC = true;

    	// Reload first so the full-game flag and grace counter match what was last saved.
    	loadPrefs();
    	
		// Checking if HTTP failed
		checkProductsState();

		//	no MRC - no purchase
		if (m_nMRCIAPIndex != -1 && m_bNetworkErrorOnValidate)
		{
			if (AppConfig.debugging) Log.d(TAG,"ValidateMRC()  MRC present");
	
			//	Full game OTP bought: let the game start
			if (fmk_tmob_bought_otp_full)
			{
				if (AppConfig.debugging) Log.d(TAG,"ValidateMRC()  fmk_tmob_bought_otp_full => PurchaseReseponse(PURCHASED)");
				verifyActivity.finish();
       		    IAPManager.m_bTMobileStartGameUpdate = true;
				// Cleared before each early return too, so later checkProductsState calls do not
				// apply the subscription grace rule.
				m_bInConnection_ValidateMRC = false;
				return;
			}

			//	GRACE run
			if (fmk_tmob_mrcGraceRun > 0 )
			{
				if (AppConfig.debugging) Log.d(TAG,"ValidateMRC()  fmk_tmob_mrcGraceRun > 0 => PurchaseReseponse(PURCHASED) : GR="+fmk_tmob_mrcGraceRun );
				// Uses one grace pass from the in-memory counter and lets the game start.
				fmk_tmob_mrcGraceRun--;
				verifyActivity.finish();
       		    IAPManager.m_bTMobileStartGameUpdate = true;
				m_bInConnection_ValidateMRC = false;
				return;
			}

			if (AppConfig.debugging) Log.d(TAG,"ValidateMRC()  setSecondScreen()");

			//	No purchase before, but network error. T-Mobile verification is not possible.
			//	Go to second screen and ask the user to go back to T-Mobile network.
			savePrefs();
			verifyActivity.setSecondScreen();
		}
		else
		{
			// Reached when the online check succeeded or there is no subscription product. The
			// screen closes and the game starts whatever was bought; product states already went
			// to IAPManager through checkProductsState.
			verifyActivity.finish();
   		    IAPManager.m_bTMobileStartGameUpdate = true;
		}
		
	    m_bInConnection_ValidateMRC = false;
	}
	
	//******************** GET ALL T-Mobile Info  ********************
	
	public void getAllTMobileInfo()
	{
    	// Fetches prices, description and purchase URLs for all products in one request to
    	// price.php. m_bManagerBusy is only set once the posted startProgressScreen runnable has
    	// run, so this check sees overlays already on screen. Errors show the Ok screen when
    	// system screens are enabled, otherwise the overlay is removed at once.
    	if ( !m_bManagerBusy )
    	{
			if (AppConfig.debugging)Log.d(TAG,"################################################################");
			if (AppConfig.debugging)Log.d(TAG,"###########     getAllTMobileInfo()    ###################################");
			if (AppConfig.debugging)Log.d(TAG,"################################################################");

			if (!m_bInConnection_AllInfo)
			{
				//	Start Screen 
				startProgressScreen();

				m_bInConnection_AllInfo = true;
				
				String url = "";
				
				String out = "";
				String sig = "";
				String msisdn = "";
				
				url = url_tmobile_3pg_price;
				url += "?game_id="+m_pTMobileGameId;

				url += getPricingIAPListAsString();

				// if we use a hard-coded MSISDN, it is added to
				// the url and the signature.
				try
				{
					if (USE_HC_MSISDN)
					{
						msisdn = getHCMSISDN();
					}
					else
					{
						msisdn = "";
					}			
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				// The signed text mirrors the query after '?', in the same order, with the salt
				// added last. A hard-coded MSISDN, when used, is part of both the URL and the
				// signed text.
				if ( msisdn != null && !msisdn.equalsIgnoreCase("") )
				{
					sig = "game_id="+m_pTMobileGameId+getPricingIAPListAsString()+
								"&MSISDN=" + msisdn + tmo_salt;
					sig = md5( sig );

					url += "&MSISDN="+msisdn+
					"&sig="+sig;
				}
				else
				{
					sig = "game_id="+m_pTMobileGameId+getPricingIAPListAsString()+
					tmo_salt;
					sig = md5( sig );

					url += "&sig="+sig;
				}

				if (AppConfig.debugging) Log.d(TAG,"#########    getAllTMobileInfo(): request_url = "+url+"#######################");

				// Creates the shared client on first use only.
				initConnection();

				try
				{
					getRequest.setURI(new URI(url));
					HttpResponse resp = mHTTPClient.execute(getRequest);
					
					if ( AppConfig.debugging )
						Log.d(TAG,"#########    getAllTMobileInfo(): resp.getStatusLine().getStatusCode() = "+resp.getStatusLine().getStatusCode());
					
					// Only a 200 reply is read; any other status, or an exception, leaves out
					// empty, which the checks below treat as a network error.
					if (resp.getStatusLine().getStatusCode() == 200 )
					{
						InputStream in = resp.getEntity().getContent();
						
						// Reads at most 2048 bytes. Each read asks only for the space left, and
						// once the buffer is full it asks for zero bytes, gets 0 and the loop
						// ends, so a longer reply is cut.
						byte[] data = new byte[2048];
						
						int totalSize = 0;
						int size = 0;

						do
						{
							totalSize += size;
							size = in.read(data, totalSize, data.length-totalSize);
						} while(size > 0);
						
						
						for(int i=0;i<totalSize;++i)
						{
							if ( Integer.toHexString(data[i]&0xFF).length() == 1)
							{
								out += "0";
							}
							
							out += Integer.toHexString(data[i]&0xFF) + " ";
						}
						
						out = "";
						
						// Each byte is cast straight to one char.
						for(int i=0;i<totalSize;++i)
						{
							out += (char)(data[i]) ;
						}
					}
				}
				catch (Exception e)
				{
					Log.d(TAG,"HTTP e:"+e.toString());
				}

				if (AppConfig.debugging) Log.d(TAG,"#########    getAllTMobileInfo(): out = "+out+"#############");

				// Three outcomes: empty means no usable reply, any text containing Failure means
				// the server refused, and anything else is parsed as the token list.
				if ( out.length() == 0 )
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    getAllTMobileInfo(): NETWORK ERROR");
					if ( !DISABLE_SYSTEM_SCREENS )
					{
						setNetworkErrorScreen();	
					}
					else
					{
						processOkPressed();				
					}
					
					IAPManager.callIAPWithNetworkError();
				}
				else if ( out.contains("Failure") )
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    getAllTMobileInfo(): Failed");
					if ( !DISABLE_SYSTEM_SCREENS )
					{
						setNetworkErrorScreen();
						
					}
					else
					{
						processOkPressed();				
					}
					
					IAPManager.callIAPWithNetworkError();
					
				}				
				else
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    getAllTMobileInfo(): Successful");
				
			        // Resets the shared token cursor and splits the reply;
			        // ONLINE_parseResponseValues gives the expected token count and how short
			        // replies leave null slots.
			        String[] tmo_res_values = ONLINE_parseResponseValues( out );
			        
					//	Initialize values
				    setAllInfo(tmo_res_values);

				    // A description of zero or one character counts as an error, while a null
				    // description skips this test and goes to the success branch.
				    if ( m_pApplicationDesc != null && m_pApplicationDesc.length() <= 1)
					{
						if ( !DISABLE_SYSTEM_SCREENS )
						{
							setNetworkErrorScreen();	
						}
						else
						{
							processOkPressed();				
						}
						
						IAPManager.callIAPWithNetworkError();
					}
					else
					{
						processOkPressed();					    
						// Hands prices and description to IAPManager; URLs stay in this object for
						// MakeRequestPurchase.
						IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices,m_pApplicationDesc);
					}

				}
				
				m_bInConnection_AllInfo = false;
			}
    	}
	}
	
	//******************** GET Game Description  ********************
	
	
	public void getGameDescription()
	{

    	// Sends the same price.php request as getAllTMobileInfo but keeps only the description and
    	// passes null prices to IAPManager. It uses its own in-connection flag, so it does not
    	// block a running full-info request.
    	if ( !m_bManagerBusy )
    	{
			if (AppConfig.debugging)Log.d(TAG,"################################################################");
			if (AppConfig.debugging)Log.d(TAG,"###########     getGameDescription()    ###################################");
			if (AppConfig.debugging)Log.d(TAG,"################################################################");

			if (!m_bInConnection_GameDesc)
			{
				//	Start Screen 
				startProgressScreen();

				m_bInConnection_GameDesc = true;
				
				String url = "";
				
				String out = "";
				String sig = "";
				String msisdn = "";
				
				url = url_tmobile_3pg_price;
				url += "?game_id="+m_pTMobileGameId;

				url += getPricingIAPListAsString();

				// if we use a hard-coded MSISDN, it is added to
				// the url and the signature.
				try
				{
					if (USE_HC_MSISDN)
					{
						msisdn = getHCMSISDN();
					}
					else
					{
						msisdn = "";
					}			
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				if ( msisdn != null && !msisdn.equalsIgnoreCase("") )
				{
					sig = "game_id="+m_pTMobileGameId+getPricingIAPListAsString()+
								"&MSISDN=" + msisdn + tmo_salt;
					sig = md5( sig );

					url += "&MSISDN="+msisdn+
					"&sig="+sig;
				}
				else
				{
					sig = "game_id="+m_pTMobileGameId+getPricingIAPListAsString()+
					tmo_salt;
					sig = md5( sig );

					url += "&sig="+sig;
				}

				if (AppConfig.debugging) Log.d(TAG,"#########    getGameDescription(): request_url = "+url+"#######################");

				initConnection();

				try
				{
					getRequest.setURI(new URI(url));
					HttpResponse resp = mHTTPClient.execute(getRequest);
					
					if ( AppConfig.debugging )
						Log.d(TAG,"#########    getGameDescription(): resp.getStatusLine().getStatusCode() = "+resp.getStatusLine().getStatusCode());
					
					if (resp.getStatusLine().getStatusCode() == 200 )
					{
						InputStream in = resp.getEntity().getContent();
						
						byte[] data = new byte[2048];
						
						int totalSize = 0;
						int size = 0;

						do
						{
							totalSize += size;
							size = in.read(data, totalSize, data.length-totalSize);
						} while(size > 0);
						
						
						for(int i=0;i<totalSize;++i)
						{
							if ( Integer.toHexString(data[i]&0xFF).length() == 1)
							{
								out += "0";
							}
							
							out += Integer.toHexString(data[i]&0xFF) + " ";
						}
						
						out = "";
						
						for(int i=0;i<totalSize;++i)
						{
							out += (char)(data[i]) ;
						}
					}
				}
				catch (Exception e)
				{
					Log.d(TAG,"HTTP e:"+e.toString());
				}

				if (AppConfig.debugging) Log.d(TAG,"#########    getGameDescription(): out = "+out+"#############");

				if ( out.length() == 0 )
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    getGameDescription(): NETWORK ERROR");
					if ( !DISABLE_SYSTEM_SCREENS )
					{
						setNetworkErrorScreen();	
					}
					else
					{
						processOkPressed();				
					}
					
					IAPManager.callIAPWithNetworkError();
				}
				else if ( out.contains("Failure") )
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    getGameDescription(): Failed");
					if ( !DISABLE_SYSTEM_SCREENS )
					{
						setNetworkErrorScreen();
						
					}
					else
					{
						processOkPressed();				
					}
					
					IAPManager.callIAPWithNetworkError();
					
				}				
				else
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    getGameDescription(): Successful");
				
			        String[] tmo_res_values = ONLINE_parseResponseValues( out );
			        
					//	Initialize values
				    setGameDescriptionInfo(tmo_res_values);

				    if ( m_pApplicationDesc != null && m_pApplicationDesc.length() <= 1)
					{
						if ( !DISABLE_SYSTEM_SCREENS )
						{
							setNetworkErrorScreen();	
						}
						else
						{
							processOkPressed();				
						}
						
						IAPManager.callIAPWithNetworkError();
					}
					else
					{
						processOkPressed();					    
						IAPManager.setIAPPricesAndApplicationDesc(null,m_pApplicationDesc);
					}

				}
				
				m_bInConnection_GameDesc = false;
			}
    	}
	}
    //******************** Get Prices, URLs ********************   

	public void getPricingInfo()
	{
    	// Requests price and URL pairs from price_iap.php. Unlike the other two fetches, success
    	// also requires isPurchaseReady, so one missing price or URL turns the whole reply into an
    	// error report.
    	if ( !m_bManagerBusy )
    	{
			if (AppConfig.debugging)Log.d(TAG,"################################################################");
			if (AppConfig.debugging)Log.d(TAG,"###########     getPricingInfo()    ###################################");
			if (AppConfig.debugging)Log.d(TAG,"################################################################");

			if (!m_bInConnection_Pricing)
			{
				//	Start Screen 
				startProgressScreen();

				m_bInConnection_Pricing = true;
				
				String url = "";
				
				String out = "";
				String sig = "";
				String msisdn = "";
				
				url = url_tmobile_3pg_price_iap;
				url += "?game_id="+m_pTMobileGameId;

				// Same iid parameters and signature scheme as the full-info request; only the
				// endpoint differs.
				url += getPricingIAPListAsString();

				// if we use a hard-coded MSISDN, it is added to
				// the url and the signature.
				try
				{
					if (USE_HC_MSISDN)
					{
						msisdn = getHCMSISDN();
					}
					else
					{
						msisdn = "";
					}			
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				if ( msisdn != null && !msisdn.equalsIgnoreCase("") )
				{
					sig = "game_id="+m_pTMobileGameId+getPricingIAPListAsString()+
								"&MSISDN=" + msisdn + tmo_salt;
					sig = md5( sig );

					url += "&MSISDN="+msisdn+
					"&sig="+sig;
				}
				else
				{
					sig = "game_id="+m_pTMobileGameId+getPricingIAPListAsString()+
					tmo_salt;
					sig = md5( sig );

					url += "&sig="+sig;
				}

				if (AppConfig.debugging) Log.d(TAG,"#########    pricing(): request_url = "+url+"#######################");

				initConnection();

				try
				{
					getRequest.setURI(new URI(url));
					HttpResponse resp = mHTTPClient.execute(getRequest);
					
					if ( AppConfig.debugging )
						Log.d(TAG,"#########    pricing(): resp.getStatusLine().getStatusCode() = "+resp.getStatusLine().getStatusCode());
					
					if (resp.getStatusLine().getStatusCode() == 200 )
					{
						InputStream in = resp.getEntity().getContent();
						
						byte[] data = new byte[2048];
						
						int totalSize = 0;
						int size = 0;

						do
						{
							totalSize += size;
							size = in.read(data, totalSize, data.length-totalSize);
						} while(size > 0);
						
						
						for(int i=0;i<totalSize;++i)
						{
							if ( Integer.toHexString(data[i]&0xFF).length() == 1)
							{
								out += "0";
							}
							
							out += Integer.toHexString(data[i]&0xFF) + " ";
						}
						
						out = "";
						
						for(int i=0;i<totalSize;++i)
						{
							out += (char)(data[i]) ;
						}
					}
				}
				catch (Exception e)
				{
					Log.d(TAG,"HTTP e:"+e.toString());
				}

				if (AppConfig.debugging) Log.d(TAG,"#########    pricing(): out = "+out+"#############");

				if ( out.length() == 0 )
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    pricing(): NETWORK ERROR");
					if ( !DISABLE_SYSTEM_SCREENS )
					{
						setNetworkErrorScreen();	
					}
					else
					{
						processOkPressed();				
					}
					
					IAPManager.callIAPWithNetworkError();

				}
				else if ( out.contains("Failure") )
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    pricing(): Failed");
					if ( !DISABLE_SYSTEM_SCREENS )
					{
						setNetworkErrorScreen();
						
					}
					else
					{
						processOkPressed();				
					}
					
					IAPManager.callIAPWithNetworkError();
					
				}				
				else
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    pricing(): Successful");
				
			        String[] tmo_res_values = ONLINE_parseResponseValues( out );
			        
					//	Initialize values
				    setPricingInfo(tmo_res_values);

				    if ( AppConfig.debugging )
				    {
					    //	DEBUG
						for(int i=0;i<m_pIAPURLs.length;++i)
						{
							Log.d(TAG,"m_pIAPURLs["+i+"]= "+m_pIAPURLs[i]+"\n");
						}
				    	
						for(int i=0;i<m_pIAPPrices.length;++i)
						{
							Log.d(TAG,"m_pIAPPrices["+i+"]= "+m_pIAPPrices[i]+"\n");
						}				    	
				    }
					
					if ( !isPurchaseReady() )
					{
						if (AppConfig.debugging) Log.d(TAG,"#########    pricing(): if (!isPurchaseReady())");
						if ( !DISABLE_SYSTEM_SCREENS )
						{
							setNetworkErrorScreen();
							
						}
						else
						{
							processOkPressed();				
						}
						

						IAPManager.callIAPWithNetworkError();
						
					}
					else
					{
						processOkPressed();					    
						// Only prices go to IAPManager; URLs stay in m_pIAPURLs for purchases.
						IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices,null);
					}
					
				}
				
				m_bInConnection_Pricing = false;
			}
    	}
	}
	
	
    //******************** Make Request Purchase ********************   
	
	public void MakeRequestPurchase(String productId)
	{		
    	// Buys one product through the purchase URL learned from a pricing reply, so
    	// getPricingInfo or getAllTMobileInfo must have filled m_pIAPURLs for that product first.
    	// It revalidates online and, if the server already lists the product as valid, reports it
    	// bought without another purchase request. Both the recovered and the charged paths end in
    	// savePrefs.
    	if ( !m_bManagerBusy )
    	{
			// Reload so stored states are current before the recovery check overwrites them.
			loadPrefs();

			if (AppConfig.debugging) Log.d(TAG,"################################################################");
			if (AppConfig.debugging) Log.d(TAG,"###########     purchase() iid = "+productId);
			if (AppConfig.debugging) Log.d(TAG,"################################################################");

			if (!m_bInConnection_Purchase)
			{
				//	Start Screen 
				startProgressScreen();

				// Set before checkAlreadyBought, so the checkProductsState call inside it stays
				// silent toward IAPManager and this method sends the only response.
				m_bInConnection_Purchase = true;
				
				//	Find index
				int index = 0;
				// Linear search for productId; the index picks the URL, the state slot and the
				// status marker that checkAlreadyBought looks for.
				for(int i=0;i<m_pIAPIids.length;++i)
				{
					if ( productId.equals(m_pIAPIids[i]) )
					{
						index = i;
						break;
					}
				}
				
				//	Check if iid already bought
				if ( checkAlreadyBought(index) )
				{
					if (AppConfig.debugging) Log.d(TAG,"###########     purchase() testPurchase(iid) == true => RETURN (Purchase Recovered)");
					m_bInConnection_Purchase = false;
					if ( !DISABLE_SYSTEM_SCREENS )
					{
						setPurchaseSuccesScreen();
						
					}
					else
					{
						processOkPressed();				
					}
					
					IAPManager.PurchaseResponse(productId,2);
					m_pProducstState[index] = IAP_BOUGHT;
					savePrefs();

					return;
				}
				
				
				String url = "";
				

				String out = "";
				String sig = "";
				String msisdn = "";
				url = m_pIAPURLs[index];

				// if we use a hard-coded MSISDN, it is added to
				// the url and the signature.
				try
				{
					if (USE_HC_MSISDN)
					{
						msisdn = getHCMSISDN();
					}
					else
					{
						msisdn = "";
					}			
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				// Example: game id 7 and product lvl give ?game_id=7&iid=lvl, and sig is the MD5
				// of game_id=7&iid=lvl followed by the salt.
				url += "?game_id="+m_pTMobileGameId+"&iid="+productId;
				if ( msisdn != null && !msisdn.equalsIgnoreCase("") )
				{
					sig = "game_id="+m_pTMobileGameId+"&iid="+productId+
								"&MSISDN=" + msisdn + tmo_salt;
					sig = md5( sig );

					url += "&MSISDN="+msisdn+
					"&sig="+sig;
				}
				else
				{
					sig = "game_id="+m_pTMobileGameId+"&iid="+productId+
					tmo_salt;
					sig = md5( sig );

					url += "&sig="+sig;
				}

				if (AppConfig.debugging) Log.d(TAG,"###########     purchase() request_url = "+url+"###########");

				initConnection();

				try
				{
					getRequest.setURI(new URI(url));
					HttpResponse resp = mHTTPClient.execute(getRequest);
					
					if ( AppConfig.debugging )
						Log.d(TAG,"#########    purchase(): resp.getStatusLine().getStatusCode() = "+resp.getStatusLine().getStatusCode());
					
					if (resp.getStatusLine().getStatusCode() == 200 )
					{
						InputStream in = resp.getEntity().getContent();
						
						byte[] data = new byte[2048];
						
						int totalSize = 0;
						int size = 0;

						do
						{
							totalSize += size;
							size = in.read(data, totalSize, data.length-totalSize);
						} while(size > 0);
						
						
						for(int i=0;i<totalSize;++i)
						{
							if ( Integer.toHexString(data[i]&0xFF).length() == 1)
							{
								out += "0";
							}
							
							out += Integer.toHexString(data[i]&0xFF) + " ";
						}
						
						out = "";
						
						for(int i=0;i<totalSize;++i)
						{
							out += (char)(data[i]) ;
						}
					}
				}
				catch (Exception e)
				{
					Log.d(TAG,"HTTP e:"+e.toString());
				}

				if (AppConfig.debugging) Log.d(TAG,"#########    purchase(): out = "+out+"#############");

				// Checked in order: empty, then Failure, then Success, then Pending, so a reply
				// containing both Failure and Success counts as failed.
				if ( out.length() == 0 )
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    purchase(): NETWORK ERROR : Purchase Failed");
					if ( !DISABLE_SYSTEM_SCREENS )
					{
						setNetworkErrorScreen();	
					}
					else
					{
						processOkPressed();				
					}
					
					IAPManager.callIAPWithNetworkError();
					IAPManager.PurchaseResponse(productId,1);

				}
				else if ( out.contains("Failure") )
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    purchase(): Purchase Failed");
					if ( !DISABLE_SYSTEM_SCREENS )
					{
						// The failed screen appends the text after the first ':' of a Failure
						// reply.
						setPurchaseFailedScreen(out);	
					}
					else
					{
						sendPurchaseFailedText(out);
						processOkPressed();				
					}
					
					IAPManager.PurchaseResponse(productId,1);

				}
				else if (out.contains("Success") )
				{
					if ( !DISABLE_SYSTEM_SCREENS )
					{
						setPurchaseSuccesScreen();
						
					}
					else
					{
						processOkPressed();				
					}
					
					IAPManager.PurchaseResponse(productId,2);
					// Marks the slot bought, then sets the matching special flag: a subscription
					// gets a full grace count, the full game sets the OTP flag.
					m_pProducstState[index] = IAP_BOUGHT;
					
					if ( index == m_nMRCIAPIndex )
					{
						fmk_tmob_mrcGraceRun = TOTAL_GRACE_RUN_NUMBER;
					}
					else if ( index == m_nFullGameIAPIndex )
					{
						fmk_tmob_bought_otp_full = true;
					}

				}			
				else if (out.contains("Pending") )
				{
					// Pending goes to IAPManager as failure code 1, like Failure; the screen shows
					// only the plain failure text because only Failure replies are split at ':'.
					if ( !DISABLE_SYSTEM_SCREENS )
					{
						setPurchaseFailedScreen(out);
						
					}
					else
					{
						sendPurchaseFailedText(out);
						processOkPressed();				
					}
					IAPManager.PurchaseResponse(productId,1); 				
				}

				// Stores the changes from the branches above, including the grace counter and OTP
				// flag.
				savePrefs();
				
				m_bInConnection_Purchase = false;
			}
    	}
	}
	
	
	private String getIidsListAsString(boolean forSig)
	{
		// Example: ids [a, b, c] give ?iid=a&iid1=b&iid2=c, or iid=a&iid1=b&iid2=c when forSig
		// drops the '?' for the signed text. Needs at least one id, since slot 0 is read
		// unconditionally.
		String retStr = "?"+iid+"=" + m_pIAPIids[0];
		if (forSig) retStr = iid + "=" + m_pIAPIids[0];
        for (int i = 1; i < m_pIAPIids.length; i++)
        {
                retStr += ("&iid"+i+"=" + m_pIAPIids[i]);
        }
        return retStr;
	}

	private String getPricingIAPListAsString()
	{
		// The subscription id goes first as iid_mrc, then every other id in order as iid_otp,
		// iid_otp1, iid_otp2, numbered by position among the non-subscription ids. Example: ids
		// [sub, full, lvl] with the subscription at 0 give &iid_mrc=sub&iid_otp=full&iid_otp1=lvl;
		// without a subscription they give &iid_otp=sub&iid_otp1=full&iid_otp2=lvl.
		String retStr = "";
		
		if ( m_nMRCIAPIndex != -1)
			retStr += "&iid_mrc="+m_pIAPIids[m_nMRCIAPIndex];
		
		int j=0;
		for(int i=0;i<m_pIAPIids.length;++i)
		{
			if ( i != m_nMRCIAPIndex )
			{
				retStr += "&iid_otp";
				if (j > 0 )
					retStr += j;
				++j;
				retStr += "="+m_pIAPIids[i];
			}
		}
		return retStr;
	}
	
	
    //******************** Get License from T-mobile platform *********
	
	public String checkProductsState()
    {
		// Validates every product id in one request, updates m_pProducstState, the OTP flag and
		// the grace counter from the reply, then saves them. Returns the raw reply, or an empty
		// string on network failure or when a validation is already running, which
		// checkAlreadyBought reads as not bought.
		if (AppConfig.debugging) Log.d(TAG,"################################################################");
		if (AppConfig.debugging) Log.d(TAG,"###########     checkProductsState()   ####################################");
		if (AppConfig.debugging) Log.d(TAG,"################################################################");

		// A nested or concurrent call returns empty without touching m_bNetworkErrorOnValidate or
		// any product state.
		if ( m_bInConnection_Validate )
		{
			if (AppConfig.debugging) Log.d(TAG,"###########     checkProductsState() m_bInConnection_Validate ==>> RETURN  ####################################");
			return "";
		}
		
		m_bInConnection_Validate = true;
		
		String url = "";
		
		String response = "";
		String sig = "";
		String msisdn = "";

		url = url_tmobile_3pg_validate;
		// Unlike the pricing requests there is no game id; the query is only the numbered iid
		// list, and sig covers the same list without '?'.
		url += getIidsListAsString(false);

		// if we use a hard-coded MSISDN, it is added to
		// the url and the signature.
		try
		{
			if (USE_HC_MSISDN)
			{
				msisdn = getHCMSISDN();
			}
			else
			{
				msisdn = "";
			}			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		if ( msisdn != null && !msisdn.equalsIgnoreCase("") )
		{
			sig = getIidsListAsString(true)+
						"&MSISDN=" + msisdn + tmo_salt;
			sig = md5( sig );

			url += "&MSISDN="+msisdn+
			"&sig="+sig;
		}
		else
		{
			sig = getIidsListAsString(true) +
			tmo_salt;
			sig = md5( sig );

			url += "&sig="+sig;
		}

		if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): request_url = "+url+"#######################");

		initConnection();

		try
		{
			getRequest.setURI(new URI(url));
			HttpResponse resp = mHTTPClient.execute(getRequest);
			
			if ( AppConfig.debugging )Log.d(TAG,"#########    checkProductsState(): resp.getStatusLine().getStatusCode() = "+resp.getStatusLine().getStatusCode());
			
			if (resp.getStatusLine().getStatusCode() == 200 )
			{
				InputStream in = resp.getEntity().getContent();
				
				// Reads at most 256 bytes, with the same cut-off rule as the other readers.
				byte[] data = new byte[256];
				
				int totalSize = 0;
				int size = 0;

				do
				{
					totalSize += size;
					size = in.read(data, totalSize, data.length-totalSize);
				} while(size > 0);
				
				
				for(int i=0;i<totalSize;++i)
				{
					if ( Integer.toHexString(data[i]&0xFF).length() == 1)
					{
						response += "0";
					}
					
					response += Integer.toHexString(data[i]&0xFF) + " ";
				}
				
				response = "";
				
				for(int i=0;i<totalSize;++i)
				{
					response += (char)data[i];
				}
			}
		}
		catch (Exception e)
		{
			Log.d(TAG,"HTTP e:"+e.toString());
		}

		if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): response = "+response+"#############");

		// Cleared on every run that gets this far, so ValidateMRC sees only the result of this
		// call.
		m_bNetworkErrorOnValidate = false;
		
		if ( response.length() == 0 )
		{
			if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): NETWORK ERROR");
			
			m_bNetworkErrorOnValidate = true;

			// During a purchase nothing is reported here; MakeRequestPurchase reports its own
			// result.
			if ( !m_bInConnection_Purchase )
			{
				IAPManager.callIAPWithNetworkError();

				// Check if we had MRC bought
				if ( m_bInConnection_ValidateMRC && m_nMRCIAPIndex != -1)
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): NETWORK ERROR fmk_tmob_mrcGraceRun = "+ fmk_tmob_mrcGraceRun);

					//	For mrc we call it, in order to allow it pass, if currently not paid, but grace run > 0
					if ( fmk_tmob_mrcGraceRun > 0  )
					{
						m_pProducstState[m_nMRCIAPIndex] = IAP_BOUGHT;			
					}
					else
						m_pProducstState[m_nMRCIAPIndex] = IAP_NOT_BOUGHT;
				}
				
				//	2 = purchased, 3 = refunded
				for(int i=0;i<m_pIAPIids.length;++i)
				{
					// Offline, every product is reported from its stored state instead of from the
					// server.
					IAPManager.PurchaseResponse(m_pIAPIids[i],m_pProducstState[i] == IAP_BOUGHT ? 2 : 3);
				}
			}
		}
		else
		{
			for(int i=0;i<m_pIAPIids.length;++i)
			{
				// Marker for product i: index 0 uses status=valid, index 1 uses status=valid1 and
				// so on, each ending in a newline, which keeps status=valid1 from matching inside
				// status=valid12.
				String tmp = "status=valid";
				if (i > 0)
					tmp += i;
				tmp += '\n';
				
				if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): i = " +i+", tmp = " + tmp +"|||||");
				
				if ( i != m_nMRCIAPIndex )
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): i != m_nMRCIAPIndex");
					if ( response.contains(tmp) ) // Bought
					{
						if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): i != m_nMRCIAPIndex : response.contains(tmp)");
						// Update the IAP Manager
						if ( !m_bInConnection_Purchase ) // Prevent send duble purchased
						{
							if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): i != m_nMRCIAPIndex : response.contains(tmp) : (!m_bInConnection_Purchase) => PurchaseResponse(PURCHASED)");
							IAPManager.PurchaseResponse(m_pIAPIids[i],2);
						}
						m_pProducstState[i] = IAP_BOUGHT;
	
						//	check if full game otp
						if ( i == m_nFullGameIAPIndex )
						{
							if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): i != m_nMRCIAPIndex : response.contains(tmp) : fmk_tmob_bought_otp_full = true;");
							fmk_tmob_bought_otp_full = true;
						}
					}
					else 
					{
						// Not Bought
						if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): i != m_nMRCIAPIndex : NOT (response.contains(tmp))");
						if ( !m_bInConnection_Purchase ) // Prevent send duble purchased
						{
							if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): i != m_nMRCIAPIndex : NOT (response.contains(tmp)) : (!m_bInConnection_Purchase) => PurchaseResponse(REFUNDED)");
							IAPManager.PurchaseResponse(m_pIAPIids[i],3);
						}
						m_pProducstState[i] = IAP_NOT_BOUGHT;			
					
						fmk_tmob_bought_otp_full = false;
					}
	
				}
				else
				{
					if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): NOT i != m_nMRCIAPIndex :");
					if ( response.contains(tmp) ) // Bought
					{
						if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): NOT i != m_nMRCIAPIndex : response.contains(tmp) => fmk_tmob_mrcGraceRun = TOTAL_GRACE_RUN_NUMBER;");
						// Update the IAP Manager
						if ( !m_bInConnection_Purchase ) // Prevent send duble purchased
						{
							if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): NOT i != m_nMRCIAPIndex : PurchaseResponse(PURCHASED)");
							IAPManager.PurchaseResponse(m_pIAPIids[m_nMRCIAPIndex],2);
						}
						
						m_pProducstState[i] = IAP_BOUGHT;
						if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): NOT i != m_nMRCIAPIndex : fmk_tmob_mrcGraceRun = TOTAL_GRACE_RUN_NUMBER;");
						// A valid subscription restores the full grace count, while a missing one
						// sets it to -1 below, so no offline grace remains.
						fmk_tmob_mrcGraceRun = TOTAL_GRACE_RUN_NUMBER;
						
					}
					else 
					{
						// Not Bought
						if ( !m_bInConnection_Purchase ) // Prevent send duble purchased
						{
							if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): NOT i != m_nMRCIAPIndex : PurchaseResponse(REFUNDED)");
							IAPManager.PurchaseResponse(m_pIAPIids[m_nMRCIAPIndex],3);
						}
						m_pProducstState[i] = IAP_NOT_BOUGHT;			
						if (AppConfig.debugging) Log.d(TAG,"#########    checkProductsState(): NOT i != m_nMRCIAPIndex : fmk_tmob_mrcGraceRun = -1;");
						fmk_tmob_mrcGraceRun = -1;
					}

				}
			}
		}
		
		// Saved on both the online and the offline path.
		savePrefs();

		m_bInConnection_Validate = false;
    	
    	return response;
    }
	
	
	
	
	// HTTP stuff
	
	void initConnection()
	{
		// Builds the single shared client once, with 10 second connect and read timeouts, a
		// thread-safe connection manager, and only plain http on port 80 registered.
		if ( mHTTPClient == null )
		{
	    	HttpParams params = new BasicHttpParams();
	
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);
	    	
			SchemeRegistry scheme = new SchemeRegistry();
			SocketFactory sf = PlainSocketFactory.getSocketFactory();
			scheme.register(new Scheme("http", sf, 80));
	
			mHTTPClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,scheme),params);
		}
	}

	
	// Helper functions
	
	public boolean isPurchaseReady()
	{
		// True only when every product has a non-empty price and URL; with an empty id list the
		// loop never runs and the result is true.
		for(int i=0;i<m_pIAPURLs.length;++i)
		{
			if ( m_pIAPURLs[i] == null || m_pIAPURLs[i].length() == 0 
				|| m_pIAPPrices[i] == null || m_pIAPPrices[i].length() == 0)
			{
				return false;
			}			
		}
		
		return true;
	}
	
	
	public static String getHCMSISDN()
	{
		// Returns an empty string unless USE_HC_MSISDN is on; callers treat empty or null as no
		// MSISDN and leave it out of the URL and signature.
		String HCMSISDN = "";
		
		if ( USE_HC_MSISDN )
		{
			if (USE_HC_MSISDN_1)
				HCMSISDN = HC_MSISDN1;
			else if (USE_HC_MSISDN_2)
				HCMSISDN =	HC_MSISDN2;
			else if (USE_HC_MSISDN_3)
				HCMSISDN =	HC_MSISDN3;
		}
		
		return HCMSISDN;
	}
	
	
	
    public static final String md5(final String s) 
    {
            try 
            {
                    // Hex-encodes the 16-byte digest as 32 lowercase characters, padding each byte
                    // to two digits, so 0x0a becomes 0a. getBytes uses the platform default
                    // charset, and an unavailable algorithm yields an empty string.
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    digest.update(s.getBytes());
                    byte messageDigest[] = digest.digest();
                    
                    StringBuffer hexString = new StringBuffer();
                    for (int i=0; i<messageDigest.length; i++)
                    {
                            String h = Integer.toHexString(0xFF & messageDigest[i]);

                            while (h.length() < 2)
                                    h = "0" + h;
                            
                            hexString.append(h);
                    }
                    return hexString.toString();

            } catch (NoSuchAlgorithmException e) 
            {
                    e.printStackTrace();
            }
            return "";
    }
    
    
    public void loadPrefs()
    {
		//	Load preferences
		SharedPreferences settings = m_pMainActivity.getSharedPreferences(FMK_TMOB_PREFS, Context.MODE_PRIVATE);
		// Reads the OTP flag (default false), the grace counter (default -1) and one int per
		// product id (default 0, not bought). The state array is allocated only once, sized to the
		// id list at that moment.
		if( settings != null )
		{
			fmk_tmob_bought_otp_full 	= settings.getBoolean( FMK_TMOB_IAP_FULL_OTP_KEY,false );
			fmk_tmob_mrcGraceRun	 	= settings.getInt( FMK_TMOB_MRC_GRACE_RUN_KEY,-1 );

			//let's reload all the value
			if ( m_pIAPIids != null )
			{
				if ( m_pProducstState == null )
					m_pProducstState = new int[m_pIAPIids.length]; 
				
				for(int i=0;i<m_pIAPIids.length;++i)
				{
					m_pProducstState[i] = settings.getInt( m_pIAPIids[i],0 );
				}
			}
		}
    }

    public void savePrefs()
    {
    	SharedPreferences settings = m_pMainActivity.getSharedPreferences(FMK_TMOB_PREFS, Context.MODE_PRIVATE);
    	
		if (  settings != null )
		{
			// Writes the same keys loadPrefs reads, so it relies on m_pProducstState having been
			// allocated by loadPrefs, which Initialize calls; commit writes synchronously on the
			// calling thread.
			SharedPreferences.Editor spEdit = settings.edit();
			spEdit.putBoolean(FMK_TMOB_IAP_FULL_OTP_KEY,fmk_tmob_bought_otp_full);
			spEdit.putInt(FMK_TMOB_MRC_GRACE_RUN_KEY,fmk_tmob_mrcGraceRun);
			if ( m_pIAPIids != null )
			{
				for(int i=0;i<m_pIAPIids.length;++i)
				{
					spEdit.putInt( m_pIAPIids[i], m_pProducstState[i] );
				}
			}
			spEdit.commit();
		}
    }
    
    //	Check alreadyBought
    private boolean checkAlreadyBought(int index)
    {
    	// Makes a fresh validation request and looks for this product's marker, the same one
    	// checkProductsState uses. An empty reply, including the one returned while another
    	// validation runs, means not bought. Example: index 2 looks for status=valid2 followed by
    	// a newline.
    	String response = checkProductsState();
    	String tmp = "status=valid";
		if (index > 0)
			tmp += index;
		tmp += '\n';
    	
    	return ( response.contains(tmp));
    }
    

    
    /**
     * Static cursor into the reply, shared by every ONLINE_nextToken call;
     * ONLINE_parseResponseValues resets it to 0 before each parse.
     */
    private static int pricing_counter = 0;
    
	private static String ONLINE_nextToken( String base )
	{
		// Skips tab, newline and '|' separators, then collects characters up to the next separator
		// and steps pricing_counter past it. Returns null when only separators remain or base is
		// null. Example: for a|b=1, a tab, then c, the calls return a, b=1, c, then null.
		String val = null;
		try 
		{
			if( base != null )
			{
				char ch;
				while( pricing_counter < base.length() )
				{
					ch = base.charAt( pricing_counter++ );
					
					if(ch == '\t' || ch == '\n' || ch == '|')
					{
						continue;
					}
					else
					{
						val = "" + ch;
						while( pricing_counter < base.length() )
						{
							ch = base.charAt( pricing_counter++ );
							if(ch == '\t' || ch == '\n' || ch == '|')
							{
								break;
							}
							else
							{
								val += ch;
							}
						}
						
						break;
					}
				}
				if (AppConfig.debugging) Log.d(TAG,"+++    NEXT_TOKEN  val=[ "+val+" ]");
			}
		}
		catch ( Exception e ) 
		{ 
			Log.d( TAG, "ERROR: LicenseValidation::ONLINE_nextToken e=" + e.toString() );
		}
		return( val );
	}
    
    private static String[] ONLINE_parseResponseValues( String response )
    {
    	// Expects (n*2+1)*2 tokens for n products, 14 for three. Tokens starting with http are
    	// kept whole, since URLs may contain '='; others keep the text after their first '=', or
    	// the whole token when it has none. A null token, or one shorter than four characters,
    	// throws in substring; the empty catch ends the loop and the remaining slots stay null.
    	int NUM_RESPONSES =  ( m_pIAPIids.length * 2 + 1 ) * 2;
    	
    	String[] response_values = new String[NUM_RESPONSES];
    	
        pricing_counter = 0;
    	
        try
        {
        	String base=response;
        	String temp;
        	for (int i = 0; i < NUM_RESPONSES; i++)
            {
				int j;
        		temp = ONLINE_nextToken(base);
                if( (temp.substring(0, 4).equals(new String("http"))) ) 
                {
                   j = 0;
                   response_values[i] = temp.substring(j);
                } 
                else
                {
				   j = temp.indexOf('=') + 1;
                   response_values[i] = temp.substring(j);
				}
				
				if (AppConfig.debugging) Log.d(TAG,"RESPONSE TOKEN " + i + ": " + response_values[i]);
            }            
        }
        catch ( Exception e ) 
        {   }
        
        
    	return response_values;
    }
    
    private void setPricingInfo(String[] response_tokens)
    {
	 	if ( AppConfig.debugging ) Log.d(TAG,"Setting pricing information variable from the HTTP response tokens." );
	 	
    	// Reads price and URL pairs: first the subscription pair if one exists, then one pair per
    	// other product in id order. Example with ids [sub, full, lvl] and the subscription at 0:
    	// tokens 0 and 1 fill slot 0, tokens 2 and 3 slot 1, tokens 4 and 5 slot 2.
    	int i = 0;
	 	
	 	//	First MRC 
	 	if ( TMobileIAPActivity.m_nMRCIAPIndex != -1 )
	 	{
			m_pIAPPrices[TMobileIAPActivity.m_nMRCIAPIndex] = response_tokens[i++];
			m_pIAPURLs[TMobileIAPActivity.m_nMRCIAPIndex] = response_tokens[i++];
	 	}
	 	for(int j=0;j<m_pIAPIids.length;++j)
		{
			if (j != TMobileIAPActivity.m_nMRCIAPIndex )
			{
				m_pIAPPrices[j] = response_tokens[i++];
				m_pIAPURLs[j] = response_tokens[i++];
			}
		}
    }

    private void setAllInfo(String[] response_tokens)
    {
    	// Skips the first n*2+1 tokens, then reads the subscription price, the other prices, the
    	// description, the subscription URL and the other URLs. Example for three products with
    	// the subscription at 0: start at 7, prices at 7, 8 and 9, description at 10, URLs at 11,
    	// 12 and 13, the last of 14 slots. Writes slot m_nMRCIAPIndex directly, so a subscription
    	// index other than -1 is required.
    	int i = m_pIAPIids.length * 2 + 1;
    	
        m_pIAPPrices[TMobileIAPActivity.m_nMRCIAPIndex] = response_tokens[i++];
        
		for(int j=0;j<m_pIAPIids.length;++j)
		{
			if (j != TMobileIAPActivity.m_nMRCIAPIndex )
			{
				m_pIAPPrices[j] = response_tokens[i++];
			}
		}

        m_pApplicationDesc = response_tokens[i++];
        
    	//	First MRC 
		m_pIAPURLs[TMobileIAPActivity.m_nMRCIAPIndex] = response_tokens[i++];
    	for(int j=0;j<m_pIAPIids.length;++j)
		{
			if (j != TMobileIAPActivity.m_nMRCIAPIndex )
			{
				m_pIAPURLs[j] = response_tokens[i++];
			}
		}
    }

    private void setGameDescriptionInfo(String[] response_tokens)
    {
    	// Finds the description at the same position setAllInfo uses by counting one price token
    	// per product past the first n*2+1. For three products with a subscription that is 7+3 =
    	// 10; without a subscription only n-1 prices are counted.
    	int i = m_pIAPIids.length * 2 + 1;
    	
    	//	First MRC 
    	if ( m_nMRCIAPIndex != -1 )
    	{
    		++i;
    	}
    	for(int j=0;j<m_pIAPIids.length;++j)
		{
			if ( j != m_nMRCIAPIndex )
			{
				++i;
			}
		}
    	
        m_pApplicationDesc = response_tokens[i++];
    }
    
    void setDemoGame()
    {
       // Reports code 4 for the subscription product, so a subscription index other than -1 is
       // required.
       IAPManager.PurchaseResponse(m_pIAPIids[m_nMRCIAPIndex], 4);
    }

	void setMainLayout(RelativeLayout rl)
	{
		mainActivityLayout = rl;
	}
	
    void startProgressScreen()
    {
		// Runs on the handler's thread. It marks the manager busy, builds the overlay once and
		// reuses it, then adds it over the main layout with the connecting text, a spinner and a
		// hidden Ok button. setMainLayout must have been called first; the later screen methods
		// only change this overlay, and processOkPressed removes it.
		layoutHandler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				m_bManagerBusy = true;
				if (tmobLayout == null )
				{
					tmobLayout = new RelativeLayout(m_pMainActivity);
					
					tmobTextView = new TextView(m_pMainActivity);
					RelativeLayout.LayoutParams mTextViewParams = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					tmobTextView.setGravity(Gravity.CENTER);
					// A fixed id so the progress bar can be placed below the text view.
					tmobTextView.setId(2);
					mTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					tmobLayout.addView(tmobTextView, mTextViewParams);
	
					tmobProgressBar = new ProgressBar(m_pMainActivity);
					RelativeLayout.LayoutParams mProgressBarParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					mProgressBarParams.addRule(RelativeLayout.BELOW, tmobTextView.getId());
					mProgressBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					tmobLayout.addView(tmobProgressBar, mProgressBarParams);
	
					tmobButton = new Button(m_pMainActivity);
					RelativeLayout.LayoutParams mButtonParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					mButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					mButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					tmobButton.setText("Ok");
					tmobButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							processOkPressed();
						}
					});
					
					tmobLayout.addView(tmobButton, mButtonParams);
				}				

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

				// ARGB colour with alpha 0x96: translucent black over the host layout.
				tmobLayout.setBackgroundColor(0x96000000);
				tmobLayout.setFocusable(true);
				mainActivityLayout.addView(tmobLayout,lp);

				tmobTextView.setText(connectingText);
				
				//	Update layout
				tmobLayout.setVisibility(android.view.View.VISIBLE);
				tmobTextView.setVisibility(android.view.View.VISIBLE);
				tmobProgressBar.setVisibility(android.view.View.VISIBLE);
				tmobButton.setVisibility(android.view.View.INVISIBLE);
			}});
    }
	
    void setNetworkErrorScreen()
    {
    	layoutHandler.post(new Runnable()
	    {
			@Override
			public void run()
			{
				// Swaps the spinner for the Ok button, so the user dismisses the overlay through
				// processOkPressed.
				tmobProgressBar.setVisibility(android.view.View.INVISIBLE);
				tmobButton.setVisibility(android.view.View.VISIBLE);
				tmobTextView.setText(noNetText);
			}
	    });
    }

    void setPurchaseSuccesScreen()
    {
    	layoutHandler.post(new Runnable()
	    {
			@Override
			public void run()
			{
				tmobProgressBar.setVisibility(android.view.View.INVISIBLE);
				tmobButton.setVisibility(android.view.View.VISIBLE);
				tmobTextView.setText(purchaseSuccessText);
			}
	    });
    }

    void processOkPressed()
    {
    	layoutHandler.post(new Runnable()
	    {
			@Override
			public void run()
			{
				// Clears the busy flag and detaches the overlay, keeping the overlay object for
				// reuse. Since posts run in order, a removal queued after startProgressScreen runs
				// after the overlay is shown.
				m_bManagerBusy = false;
				mainActivityLayout.removeView(tmobLayout);
			}
	    });
    }

	void setPurchaseFailedScreen(final String out)
    {
    	layoutHandler.post(new Runnable()
	    {
			@Override
			public void run()
			{
				tmobProgressBar.setVisibility(android.view.View.INVISIBLE);
				tmobButton.setVisibility(android.view.View.VISIBLE);
				
				String tmp = "";
				// Example: for the reply Failure:Card declined the screen shows Purchase failed!
				// followed by Card declined; for a Pending reply only Purchase failed! appears.
				if (out.contains("Failure") )
				{
					int index = out.indexOf(":");
					if ( index != -1) tmp = out.substring(index+1);					
				}
				
				tmobTextView.setText(purchaseFailedText+tmp);
			}
	    });
    }
	
	void sendPurchaseFailedText(String out)
    {
		String tmp = "";
		if (out.contains("Failure") )
		{
			int index = out.indexOf(":");
			if ( index != -1) tmp = out.substring(index+1);					
		}
			
		// Passes only the text after the first ':' of a Failure reply, or an empty string for any
		// other reply, to IAPManager; used instead of the failed screen when system screens are
		// off.
		IAPManager.setPurchaseFailedText(tmp);
    }
}
