// Stand-in for the Google Mobile Ads SDK's AdMobAdapter (not served here): only used as the key
// of the network extras in an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
