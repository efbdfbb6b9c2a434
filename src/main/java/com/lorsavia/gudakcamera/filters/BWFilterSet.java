/*
 * Builds black-and-white filter parameter sets from fixed presets per FilterType. getFilter is the
 * only way to get an instance, since the constructor is private. It starts from the field defaults
 * and overwrites fields for BW1 to BW4.
 */
package com.lorsavia.gudakcamera.filters;

public class BWFilterSet {

    public FilterType filterType = FilterType.BW1;
    public float colorRed = 0;
    public float colorGreen = 0;
    public float colorBlue = 0;
    public float saturation = 0;
    public float brightness = 0;
    /**
     * Three values on a 0 to 1 scale; the presets write them as n/255f, so 24/255f is about 0.094.
     */
    public float[] levels = {0, 0, 0};
    public float contrast = 1;


    public static BWFilterSet getFilter(FilterType filterType) {
        BWFilterSet filterSet = new BWFilterSet();
        filterSet.filterType = filterType;
        // Switching on a null type throws NullPointerException. Any non-BW type matches no case
        // and keeps the defaults, with levels all zero and contrast 1. Only BW2 changes contrast,
        // and BW4 leaves brightness at 0.
        switch (filterType) {
            case BW1: {
                filterSet.colorRed = 0.9f;
                filterSet.colorGreen = 0.3f;
                filterSet.colorBlue = 0.9f;
                filterSet.brightness = 0.15f;
                filterSet.saturation = 0f;
                filterSet.levels = new float[]{24/255f, 255/255f, 191/255f};
                break;
            }
            case BW2: {
                filterSet.colorRed = 0.8f;
                filterSet.colorGreen = 1.0f;
                filterSet.colorBlue = 0.9f;
                filterSet.saturation = 0f;
                filterSet.brightness = 0.05f;
                filterSet.levels = new float[]{64/255f, 255/255f, 255/255f};
                filterSet.contrast = 0.8f;
                break;
            }
            case BW3: {
                filterSet.colorRed = 1.0f;
                filterSet.colorGreen = 0.29f;
                filterSet.colorBlue = 1.0f;
                filterSet.brightness = 0.15f;
                filterSet.saturation = 0f;
                filterSet.levels = new float[]{26/255f, 255/255f, 246/255f};
                break;
            }
            case BW4: {
                filterSet.colorRed = 1.0f;
                filterSet.colorGreen = 0.2f;
                filterSet.colorBlue = 1.0f;
                filterSet.saturation = 0f;
                filterSet.levels = new float[]{0/255f, 255/255f, 118/255f};
                break;
            }
        }


        return filterSet;
    }

    private BWFilterSet() { }
}
