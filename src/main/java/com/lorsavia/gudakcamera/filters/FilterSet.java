/*
 * Holds color-balance, exposure, sphere and noise parameters for a color filter and builds them
 * from fixed presets through getFilter. The factory creates a set with every field zero. For DF1,
 * DF2 and DNF1 to DNF6 it writes only the three color-balance values and exposure, so the sphere
 * fields and noise stay zero for every preset here.
 */
package com.lorsavia.gudakcamera.filters;

public class FilterSet {

    public float colorBalanceR = 0;
    public float colorBalanceG = 0;
    public float colorBalanceB = 0;
    public  float exposure = 0;
    public float sphereR1 = 0;
    public float sphereG1 = 0;
    public float sphereB1 = 0;
    public float sphereR2 = 0;
    public float sphereG2 = 0;
    public float sphereB2 = 0;
    public float noise = 0;
    public FilterType filterType;

    /**
     * Any type without a case, such as THUMBNAIL or BW1, returns a set with all values zero; a
     * null type throws NullPointerException from the switch.
     */
    public static FilterSet getFilter(FilterType type) {
        FilterSet filterSet = new FilterSet();
        switch (type) {
            case DF1: {

                // Balance values stay tiny, at most 0.0013 in size, while exposure runs from -0.3
                // to -1.2 across the presets.
                filterSet.colorBalanceR = 0.0009f;
                filterSet.colorBalanceG = -0.0009f;
                filterSet.colorBalanceB = 0.0005f;
                filterSet.exposure = -0.9f;
                break;
            }
            case DF2: {

                filterSet.colorBalanceR = 0.0009f;
                filterSet.colorBalanceG = -0.0005f;
                filterSet.colorBalanceB = 0.0000f;
                filterSet.exposure = -1.2f;
                break;
            }
            case DNF1: {

                // DNF1 and DNF5 receive identical values.
                filterSet.colorBalanceR = 0.0009f;
                filterSet.colorBalanceG = -0.0005f;
                filterSet.colorBalanceB = 0.0000f;
                filterSet.exposure = -0.3f;
                break;
            }
            case DNF2: {

                filterSet.colorBalanceR = 0.0009f;
                filterSet.colorBalanceG = -0.0005f;
                filterSet.colorBalanceB = 0.0000f;
                filterSet.exposure = -0.5f;
                break;
            }
            case DNF3: {

                filterSet.colorBalanceR = 0.0009f;
                filterSet.colorBalanceG = -0.0005f;
                filterSet.colorBalanceB = 0.0007f;
                filterSet.exposure = -0.3f;
                break;
            }
            case DNF4: {

                filterSet.colorBalanceR = 0.0005f;
                filterSet.colorBalanceG = -0.0007f;
                filterSet.colorBalanceB = 0.0000f;
                filterSet.exposure = -0.5f;
                break;
            }
            case DNF5: {

                filterSet.colorBalanceR = 0.0009f;
                filterSet.colorBalanceG = -0.0005f;
                filterSet.colorBalanceB = 0.0000f;
                filterSet.exposure = -0.3f;
                break;
            }
            case DNF6: {

                filterSet.colorBalanceR = 0.0000f;
                filterSet.colorBalanceG = -0.0013f;
                filterSet.colorBalanceB = 0.0000f;
                filterSet.exposure = -0.9f;
                break;
            }
        }
        return filterSet;
    }

    /**
     * Protected, so subclasses and code in this package can construct one directly; other callers
     * go through getFilter.
     */
    protected FilterSet() { }
}
