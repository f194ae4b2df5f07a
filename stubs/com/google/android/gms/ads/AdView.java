// Stand-in for the Google Mobile Ads SDK's banner AdView (not served here): an empty view that
// never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is served here, so the banner stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
