// Stand-in for Google Mobile Ads' AdLoader: a type only, never created.
package com.google.android.gms.ads;

public class AdLoader {
}
