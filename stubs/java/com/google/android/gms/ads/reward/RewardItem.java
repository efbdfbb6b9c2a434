// Stand-in for Google Mobile Ads (not rebuilt): what a rewarded video pays out.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();
}
