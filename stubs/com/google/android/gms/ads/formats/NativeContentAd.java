// Stand-in for Google Mobile Ads' NativeContentAd: a type only, never created.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd {
}
