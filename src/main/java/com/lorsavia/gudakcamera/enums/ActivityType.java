/*
 * Lists activity kinds with fixed integer codes and converts names and codes back to constants.
 */
package com.lorsavia.gudakcamera.enums;

import com.lorsavia.gudakcamera.utils.CommonUtils;

public enum ActivityType {
    None(-1),
    Main(0),
    Intro(1),
    AlbumList(2),
    AlbumDetail(3),
    Images(4),
    AD_SkinChange(5),
    AD_Failed(6),
    Wechat(7),
    AD_Reward(8),
    ImagePick(1001),
    GoogleBilling(10001)
    ;

    private int value;

    ActivityType(int val) {
        this.value = val;
    }

    public int getValue() {
        return this.value;
    }
    /**
     * Null or blank text maps to Main; any other string goes to Enum.valueOf, which throws
     * IllegalArgumentException when no constant has that exact name.
     */
    public static ActivityType ConvertString(String val) {
        if (CommonUtils.IsNullOrWhiteSpace(val)) return Main;
        return ActivityType.valueOf(val);
    }

    /**
     * Compares against each code in turn; an unmatched code such as 2000, and also -1, falls
     * through to None.
     */
    public static ActivityType ConvertInt(int val) {
        if (val == Main.value) return Main;
        if (val == Intro.value) return Intro;
        if (val == AlbumList.value) return AlbumList;
        if (val == AlbumDetail.value) return AlbumDetail;
        if (val == Images.value) return Images;
        if (val == AD_SkinChange.value) return AD_SkinChange;
        if (val == AD_Failed.value) return AD_Failed;
        if (val == Wechat.value) return Wechat;
        if (val == AD_Reward.value) return AD_Reward;
        if (val == ImagePick.value) return ImagePick;
        if (val == GoogleBilling.value) return GoogleBilling;
        return None;
    }
}
