// Stand-in for Audience Network (no ad service is reachable here): why an ad failed.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
