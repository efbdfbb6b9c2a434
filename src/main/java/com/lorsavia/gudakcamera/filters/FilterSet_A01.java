/*
 * Static factory that turns a FilterType into a FilterSet of tuning values. It sets per-type color
 * balance and exposure, then applies sphere colors and noise that are the same for every type.
 * DF1, DF2 and DNF1 share one color-balance triple and differ only in exposure (0.05, 0.16, 0.22),
 * while DNF2 to DNF6 set all four values to zero. The private constructor leaves getFilter as the
 * only way in.
 */
package com.lorsavia.gudakcamera.filters;

public class FilterSet_A01 extends FilterSet  {

    /**
     * Returns a plain FilterSet rather than a FilterSet_A01 and records the given type on it. A
     * null type throws NullPointerException at the switch.
     */
    public static FilterSet getFilter(FilterType type) {
        FilterSet set = new FilterSet();
        switch (type) {
            case DF1:
                set.colorBalanceR = -0.00018f;
                set.colorBalanceG = -0.00010f;
                set.colorBalanceB = 0.00090f;
                set.exposure = 0.05f;
                break;
            case DF2:
                set.colorBalanceR = -0.00018f;
                set.colorBalanceG = -0.00010f;
                set.colorBalanceB = 0.00090f;
                set.exposure = 0.16f;
                break;
            case DNF1:
                set.colorBalanceR = -0.00018f;
                set.colorBalanceG = -0.00010f;
                set.colorBalanceB = 0.00090f;
                set.exposure = 0.22f;
                break;
            case DNF2:
                set.colorBalanceR = 0.00f;
                set.colorBalanceG = 0.00f;
                set.colorBalanceB = 0.00f;
                set.exposure = 0.00f;
                break;
            case DNF3:
                set.colorBalanceR = 0.00f;
                set.colorBalanceG = 0.00f;
                set.colorBalanceB = 0.00f;
                set.exposure = 0.00f;
                break;
            case DNF4:
                set.colorBalanceR = 0.00f;
                set.colorBalanceG = 0.00f;
                set.colorBalanceB = 0.00f;
                set.exposure = 0.00f;
                break;
            case DNF5:
                set.colorBalanceR = 0.00f;
                set.colorBalanceG = 0.00f;
                set.colorBalanceB = 0.00f;
                set.exposure = 0.00f;
                break;
            case DNF6:
                set.colorBalanceR = 0.00f;
                set.colorBalanceG = 0.00f;
                set.colorBalanceB = 0.00f;
                set.exposure = 0.00f;
                break;
            // Any other type keeps whatever color balance and exposure a new FilterSet starts
            // with, but still receives the shared values below.
            default:
                break;
        }
        // These assignments run after the switch, so every type gets them, unmatched ones
        // included.
        set.sphereR1 = 0.05f;
        set.sphereG1 = 0.02f;
        set.sphereB1 = 0.00f;
        set.sphereR2 = 0.04f;
        set.sphereG2 = 0.03f;
        set.sphereB2 = 0.01f;
        set.noise = -0.05f;
        // Stored last so the returned set carries the exact type it was built for, even when that
        // type hit the default branch.
        set.filterType = type;
        return set;
    }

    private FilterSet_A01()
    {
    }
}
