// Stand-in for the Google Mobile Ads SDK's AdListener (not served here): ad events, all empty.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
