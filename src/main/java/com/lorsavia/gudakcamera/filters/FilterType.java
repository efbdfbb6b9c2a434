/*
 * Names each filter with an integer code, which Gson serializes as that code's string, and maps
 * codes back to constants.
 */
package com.lorsavia.gudakcamera.filters;

import com.google.gson.annotations.SerializedName;

public enum FilterType {
    /**
     * Codes are not positions: THUMBNAIL has ordinal 0 but code -1, and DNF4 has ordinal 4 but
     * code 3, so ordinal and getValue must not be mixed.
     */
    @SerializedName("-1") THUMBNAIL(-1),
    @SerializedName("0") DF1(0),
    @SerializedName("1") DF2(1),
    @SerializedName("2") DNF1(2),
    @SerializedName("3") DNF4(3),
    @SerializedName("4") DNF6(4),
    @SerializedName("92") DNF2(92),
    @SerializedName("93") DNF3(93),
    @SerializedName("95") DNF5(95),
    @SerializedName("100") BW1(100),
    @SerializedName("101") BW2(101),
    @SerializedName("102") BW3(102),
    @SerializedName("103") BW4(103);

    private int value;

    FilterType(int val) {
        this.value = val;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Any unknown value comes back as DNF1.
     */
    public static FilterType ConvertInt(int val) {
        if (val == DF1.value) return DF1;
        if (val == DF2.value) return DF2;
        if (val == DNF1.value) return DNF1;
        if (val == DNF4.value) return DNF4;
        if (val == DNF6.value) return DNF6;
        if (val == DNF2.value) return DNF2;
        if (val == DNF3.value) return DNF3;
        if (val == DNF5.value) return DNF5;
        if (val == THUMBNAIL.value) return THUMBNAIL;
        if (val == BW1.value) return BW1;
        if (val == BW2.value) return BW2;
        if (val == BW3.value) return BW3;
        if (val == BW4.value) return BW4;
        return DNF1;
    }
}
