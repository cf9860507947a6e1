// Stand-in for Audience Network (no ad service is reachable here): banner sizes.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50
}
