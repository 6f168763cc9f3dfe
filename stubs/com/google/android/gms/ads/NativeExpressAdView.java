// Stand-in for the Google Mobile Ads SDK, which is not served here: a native ad view that, like
// the AdView stand-in, never gets an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * In the SDK this extends BaseAdView, not AdView.
 */
public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
