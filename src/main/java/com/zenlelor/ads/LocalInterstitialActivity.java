/*
 * Shows one full-screen image ad, picked from the image assets, and closes it when the image is
 * tapped. startInterstitial launches the activity unless one is already showing. onCreate loads
 * the images once per process into a static list, builds a centred ImageView, asks nextAd for an
 * index and passes it to setCurrentImage, which sizes the image on the UI queue. The static list
 * of remaining indices and the step counter outlive each launch, so successive ads go through
 * every image before any image repeats. onDestroy clears the showing flag and reports the
 * dismissal.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class LocalInterstitialActivity extends Activity implements View.OnClickListener
{
	private static final String DEBUG_TAG = "InterstitialActivity";

	/**
	 * Decoded images shared by every instance. loadLocalAds fills it once and nothing clears it,
	 * so later launches reuse the same drawables.
	 */
	private static ArrayList<BitmapDrawable> s_localInterstitialBitmapDrawables = new ArrayList<BitmapDrawable>();
	
	private ImageView m_interstitialImage; 
	private RelativeLayout m_mainView;
	
	
	/**
	 * Indices into s_localInterstitialBitmapDrawables not yet shown in the current round. The
	 * first onCreate creates it, and nextAd refills it when it empties.
	 */
	private static ArrayList<Integer> s_availableAds = null;
	
	/**
	 * Counts the ads taken in the current round. It starts at -1 and resets to 0 when every ad of
	 * the round has been taken.
	 */
	private static int step = -1;
	/**
	 * Shorter and longer screen sides in pixels, measured once per process; -1 marks them as not
	 * yet measured. Width always holds the shorter side, so the fit is computed as if the screen
	 * were portrait.
	 */
	private static float deviceWidth = -1.0f;
	private static float deviceHeight = -1.0f;
	
	
	private Random randomGenerator = new Random();
	
	/**
	 * True from startInterstitial until onDestroy; startInterstitial ignores further calls while
	 * it is set.
	 */
	public static boolean s_showingInterstitial = false;
	
	public LocalInterstitialActivity()
	{
		// Reseeds the random source with the current time in milliseconds; nextAd uses it for its
		// random picks.
		randomGenerator.setSeed(new Date().getTime());
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{       
		super.onCreate(savedInstanceState);
	
		// A window feature must be requested before content is added, so this call comes before
		// any setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
      
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//Get the device resolution
		
		if(deviceWidth < 0 || deviceHeight < 0)
		{
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm); 
			
			// Example: a 1280x720 reading taken in landscape gives deviceHeight 1280 and
			// deviceWidth 720, the same result as a portrait reading.
			deviceHeight = (dm.widthPixels < dm.heightPixels)?dm.heightPixels:dm.widthPixels;
			deviceWidth = (dm.widthPixels < dm.heightPixels)?dm.widthPixels:dm.heightPixels;
		}
		
		//Lets check if the assets are there
		if(NMALib.getLocalInterstitalsFolder() != null)
		{
		
			loadLocalAds();
			
			// Built only on the first launch that reaches here. Later launches continue from
			// whatever indices the earlier ones left.
			if(s_availableAds == null)
			{
				s_availableAds = new ArrayList<Integer>();
				for(int i=0; i<s_localInterstitialBitmapDrawables.size(); i++)
				{
					s_availableAds.add(i);
				}
			}		
			
			m_mainView = new RelativeLayout(this);
		
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			m_interstitialImage = new ImageView(this);
			m_interstitialImage.setLayoutParams(lp);
			m_interstitialImage.setOnClickListener(this);
			// nextAd returns -1 when no image was loaded, and setCurrentImage then logs and
			// finishes.
			setCurrentImage(nextAd());
		
			m_mainView.addView(m_interstitialImage);

			setContentView(m_mainView);
	
			NMALib.onAdDisplay(null);
		}
		else
		{
			finish();
		}
	}
	
	private void setCurrentImage(int index)
	{
		// An index past the end of the list is ignored and the view stays empty. A negative index
		// or an empty list closes the activity instead.
		if(index >= 0 && s_localInterstitialBitmapDrawables != null && !s_localInterstitialBitmapDrawables.isEmpty())
		{	
			if(index < s_localInterstitialBitmapDrawables.size())
			{
				// The sizing runs as a message posted through the main view, so it happens later
				// on the UI thread rather than inline in onCreate.
				m_mainView.post(new Runnable()
				{	
					@Override
					public void run() 
					{
						m_interstitialImage.setVisibility(ImageView.INVISIBLE);
						m_interstitialImage.setBackgroundDrawable(s_localInterstitialBitmapDrawables.get(index));

						BitmapDrawable dr = s_localInterstitialBitmapDrawables.get(index);
						// Uniform scale that fits the whole image inside the screen. Example: a
						// 480x800 image on a 720x1280 screen gives min(1.5, 1.6) = 1.5, so the
						// view becomes 720x1200 and keeps its aspect ratio.
						float scale = Math.min(deviceWidth/dr.getBitmap().getWidth(), deviceHeight/dr.getBitmap().getHeight());
					
						m_interstitialImage.getLayoutParams().width = (int)(dr.getBitmap().getWidth() * scale);
						m_interstitialImage.getLayoutParams().height = (int)(dr.getBitmap().getHeight() * scale);
					
						m_interstitialImage.setVisibility(ImageView.VISIBLE);
					}
				});
			}
		}
		else
		{
			Log.e(DEBUG_TAG, "No Ads");
			finish();
			return;
		}
	}
	
	private void loadLocalAds()
	{
		// Once any image is loaded, all asset work is skipped, so the folder is read only on the
		// first launch that finds images.
		if(s_localInterstitialBitmapDrawables.isEmpty())
		{
			AssetManager assetMgr = this.getAssets();
			String[] localInterstitialImageFiles = null;
			
			try 
			{
				localInterstitialImageFiles = assetMgr.list(NMALib.getLocalInterstitalsFolder());
			} 
			catch (IOException e) 
			{
				NMALib.Log.e(DEBUG_TAG, "localInterstitialsFolder not found");
			}
		
			// The null test covers a listing that threw. In that case nothing is added, the list
			// stays empty, and the next launch tries again.
			for(int i=0; localInterstitialImageFiles != null && i < localInterstitialImageFiles.length; ++i)
			{
				String currentFileName = localInterstitialImageFiles[i];
			
				// Only names ending in .jpg or .png, in any letter case, are decoded. The listing
				// returns bare names, so the folder is prefixed before opening.
				if(currentFileName.toLowerCase().endsWith(".jpg") || currentFileName.toLowerCase().endsWith(".png"))
				{
					currentFileName = NMALib.getLocalInterstitalsFolder() + "/" + currentFileName;
					InputStream inputStream = null;
					
					try
					{
						NMALib.Log.d(DEBUG_TAG, "Loading "  + currentFileName);	
						inputStream = getAssets().open(currentFileName);
					}
					catch (IOException e)
					{	
						NMALib.Log.d(DEBUG_TAG, currentFileName + "not found" );
					}
				
					if(inputStream != null)
					{
						BitmapDrawable reskinDrawable =  (BitmapDrawable)BitmapDrawable.createFromStream(inputStream, null);
						s_localInterstitialBitmapDrawables.add(reskinDrawable);
						try
						{
							inputStream.close();
						}
						catch (IOException e)
						{
							NMALib.Log.d(DEBUG_TAG, currentFileName + " not closed");
						}
					}
				}
			}
			NMALib.Log.d(DEBUG_TAG,"Ads loaded: " +s_localInterstitialBitmapDrawables.size());
		}
		else
		{
			NMALib.Log.d(DEBUG_TAG,"Aleardy loaded");
		}
	}
	
	/**
	 * Returns the image index to show next, or -1 when no image is loaded. The parity of step
	 * chooses the rule: an even step takes a random remaining index, and any other step takes the
	 * first one. Trace with three images: step -1 gives -1 % 2 = -1, so index 0 is taken in order;
	 * step 0 picks at random from [1,2]; step 1 takes the one left. The list is then empty, so the
	 * next call refills [0,1,2], sets step to 0 and picks at random.
	 */
	private int nextAd()
	{
		int nextAdindex = 0;
		if(s_localInterstitialBitmapDrawables != null && !s_localInterstitialBitmapDrawables.isEmpty())
		{
			if(s_availableAds.isEmpty())
			{
				step = 0;
				s_availableAds.clear();
				for(int i=0; i<s_localInterstitialBitmapDrawables.size(); i++)
				{
					s_availableAds.add(i);
				}
			}
		
			if(step % 2 == 0)
			{
				if(!s_availableAds.isEmpty())
				{
					int nextAd = randomGenerator.nextInt(s_availableAds.size());
					nextAdindex = s_availableAds.get(nextAd);
					s_availableAds.remove(nextAd);
				}
			}
			else
			{
				if(!s_availableAds.isEmpty())
				{
					nextAdindex = s_availableAds.get(0);
					s_availableAds.remove(0);
				}
			}
			step++;
		}
		else
		{
			nextAdindex = -1;
		}
		return nextAdindex;
	}

	public void onStart()
	{
		super.onStart();
	}

	public static void startInterstitial(Activity act)
	{
		if(!s_showingInterstitial)
		{
			s_showingInterstitial = true;
			Intent intent = new Intent(act, LocalInterstitialActivity.class);
			// SINGLE_TOP keeps a second launch from stacking a new copy when this activity is
			// already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			act.startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		// Only a tap on the image closes the ad. The surrounding layout has no click listener.
		finish();
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cleared on every destroy, including after the early finish in onCreate, so the next
		// startInterstitial can launch again.
		s_showingInterstitial = false;
		NMALib.onAdDismiss(null);
	}
	
	 
}
