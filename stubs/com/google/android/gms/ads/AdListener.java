// Stand-in for Google Mobile Ads' AdListener: callbacks of an ad that never loads, so never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
