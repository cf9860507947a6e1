// Stand-in for Audience Network (no ad service is reachable here): an ad.
package com.facebook.ads;

public interface Ad {
}
