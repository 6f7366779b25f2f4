// Stand-in for an Audience Network ad type (ad network not available); never created.
package com.facebook.ads;

public interface Ad {
}
