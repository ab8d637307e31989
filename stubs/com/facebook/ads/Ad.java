// Stand-in for the ad service's SDK (no network): what every ad is, as its listeners see it.
package com.facebook.ads;

public interface Ad {
}
