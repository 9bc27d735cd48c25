// Stand-in for the Google Mobile Ads SDK's banner (an ad service, not rebuilt here):
// an empty view that takes the room the layout gives it; loading an ad shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
