// Stand-in for an Audience Network type (ad network not available); never created.
package com.facebook.ads;

public class NativeAd {
}
