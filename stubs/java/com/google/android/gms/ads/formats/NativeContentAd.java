// Stand-in for a Google Mobile Ads native ad type (ad network not available); never created.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd {
}
