/*
 * Keeps one process-wide interstitial ad. initialize creates and loads it once, and it is loaded
 * again after each close or failed load, so showAd can display it when ready. Each request comes
 * from MyApplication.buildAdRequest.
 */
package com.pellerel.coloringglittermermaid.b;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.pellerel.coloringglittermermaid.MyApplication;
import com.pellerel.coloringglittermermaid.R;

public class InterstitialAdManager
{

	private static InterstitialAdManager instance;
	private InterstitialAd interstitialAd;

	private InterstitialAdManager()
	{
	}

	public static InterstitialAdManager getInstance()
	{
		if (instance == null)
		{
			instance = new InterstitialAdManager();
		}
		return instance;
	}

	private void loadAd()
	{
		if (interstitialAd != null)
		{
			interstitialAd.loadAd(MyApplication.getInstance().buildAdRequest());
		}
	}

	public void initialize(Context context)
	{
		// Later calls, even with another Context, keep the first ad and the Context it was built
		// with.
		if (interstitialAd == null)
		{
			interstitialAd = new InterstitialAd(context);
			interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
			loadAd();
			// The listener is set after the first load starts, and its close and failure callbacks
			// start the next load.
			interstitialAd.setAdListener(new AdEventListener());
		}
	}

	public void showAd()
	{
		if (interstitialAd != null)
		{
			// Does nothing when isLoaded() is false. No load is started here.
			if (interstitialAd.isLoaded())
			{
				interstitialAd.show();
			}
		}
	}

	class AdEventListener extends AdListener
	{

		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			loadAd();
		}

		@Override
		public void onAdOpened()
		{
			super.onAdOpened();
		}

		@Override
		public void onAdClosed()
		{
			loadAd();
		}
	}
}
