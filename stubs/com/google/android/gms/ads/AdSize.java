// Stand-in for Google Mobile Ads (no ad service is reachable here): banner sizes.
package com.google.android.gms.ads;

public enum AdSize {
    BANNER
}
