/*
 * Wraps Google Mobile Ads. The constructor initializes the SDK and stores a context and one
 * interstitial in static fields, which showBanner, loadInterstitial and showRandomInterstitial
 * then use. The constructor must run first, as MyApplication does in onCreate; otherwise the
 * static methods find a null context or interstitial. Banners are added hidden and appear once
 * loaded, and the interstitial is reloaded after each close so a later show can find it ready.
 */
package com.rennenor.vpnturbo.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rennenor.vpnturbo.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;

@SuppressLint("StaticFieldLeak")
public class AdsManager
{
    public static InterstitialAd interstitialAd;

    private static Context context;

    /**
     * Initializes MobileAds with the app id from resources before creating the interstitial bound
     * to the same context.
     */
    public AdsManager(Context context)
    {
        MobileAds.initialize(context, context.getResources().getString(R.string.app_unit_id));
        this.context = context;
        interstitialAd = new InterstitialAd(context);
    }

    public static void showBanner(final ViewGroup bannerContainer, AdSize size)
    {
        try
        {
            final AdView banner = new AdView(context);
            // Only k and g are passed through; any other size, including null, falls back to m.
            if (size == AdSize.k)
            {
                banner.setAdSize(AdSize.k);
            } else if (size == AdSize.g)
            {
                banner.setAdSize(AdSize.g);
            } else
            {
                banner.setAdSize(AdSize.m);
            }
            banner.setAdUnitId(context.getResources().getString(R.string.bannerId));
            AdRequest adRequest = new AdRequest.Builder().build();
            // The banner sits in the container as GONE, so it takes no space until onAdLoaded
            // makes it visible.
            banner.setVisibility(View.GONE);
            bannerContainer.addView(banner);
            banner.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    banner.setVisibility(View.VISIBLE);
                }
            });
            banner.loadAd(adRequest);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void loadInterstitial()
    {
        try
        {
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitialId));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // Reloading in onAdClosed keeps an ad queued for the next show without the caller
            // asking for one.
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void showRandomInterstitial(int frequency)
    {
        // frequency must be positive, or nextInt throws outside the try. The value runs from 1 to
        // frequency, so with 4 an ad is attempted on roughly one call in four, and with 1 on every
        // call.
        int randomValue = new Random().nextInt(frequency) + 1;
        if (randomValue == 0) {
            randomValue = 1;
        }
        if (randomValue == 1)
        {
            try
            {
                if (interstitialAd != null)
                {
                    if (interstitialAd.isLoaded())
                    {
                        interstitialAd.show();
                    }
                }
                // Runs after each chosen attempt, whether or not an ad was ready, to request a
                // fresh one.
                loadInterstitial();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
