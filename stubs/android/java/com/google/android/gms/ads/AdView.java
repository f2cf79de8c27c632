// Stand-in for AdMob's AdView (Google Mobile Ads SDK), written for this app's build only.
// It is not the real library: no ad is fetched; loadAd() shows a plain grey placeholder banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public static final String PLACEHOLDER_TEXT = "Quảng cáo";

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the placeholder banner in place of an ad. */
    public void loadAd(AdRequest request) {
        setText(PLACEHOLDER_TEXT);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }
}
