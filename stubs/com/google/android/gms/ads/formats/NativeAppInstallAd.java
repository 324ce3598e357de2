// Stand-in for Google Mobile Ads' NativeAppInstallAd: a type only, never created.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd {
}
