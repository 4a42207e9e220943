// Stand-in for the banner-ad view: a plain grey 320x50 banner that loads and shows no ads.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored and the size is 320x50 in pixels. A real AdMob banner is
        // 320x50 in density-independent pixels.
        setMeasuredDimension(320, 50);
    }
}
