// Stand-in for Google Mobile Ads (not rebuilt): what a rewarded ad pays out.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
