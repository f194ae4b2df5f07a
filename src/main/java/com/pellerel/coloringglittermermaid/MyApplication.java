/*
 * Process-wide singleton, set in onCreate, that loads the shared click and tweet sounds, exposes
 * the ads switch and builds AdMob requests. Each request carries a G content rating and, when set
 * through setNonPersonalized, a non-personalized flag.
 */
package com.pellerel.coloringglittermermaid;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.mirera.mirera.SoundPlayer;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;

public class MyApplication extends Application {
    private static MyApplication instance;
    private boolean nonPersonalized = false;
    private Boolean[] soundLoadedFlags = new Boolean[14];

    /** Whether ads are shown. */
    private boolean adsEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so activities calling getInstance get this object; it stays null until
        // onCreate runs.
        instance = this;

        loadSounds();

        Arrays.fill(soundLoadedFlags, false);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /** Returns true if ads should be shown. */
    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    private void loadSounds() {
        SoundPlayer.init();
        // Sounds are registered only if SoundPlayer.init left a map to put them in.
        if (SoundPlayer.getSoundMap() != null) {
            SoundPlayer.getSoundMap().put("click", SoundPlayer.loadSound(R.raw.click, this));
            SoundPlayer.getSoundMap().put("tweet", SoundPlayer.loadSound(R.raw.tweet, this));
        }
    }

    public AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        // npa set to "1" asks AdMob for non-personalized ads; when false the key is left out of
        // the extras.
        if (nonPersonalized) {
            Log.d("npa", "1");
            extras.putString("npa", "1");
        } else {
            Log.d("npa", "0");
        }


        // The rating and npa extras reach AdMob through a network extras bundle keyed to the AdMob
        // adapter class.
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .addTestDevice("A3B1D6C6CB34041E91F36A3DA41831AF")
                .addTestDevice("C8F1B921449B986BF092BF0D72A2D031")
                .addTestDevice("9F829711F5CE70D10142C62FDAD4FCF7")
                .build();
    }

    public void setNonPersonalized(boolean nonPersonalized) {
        this.nonPersonalized = nonPersonalized;
    }
}
