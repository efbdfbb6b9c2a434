/*
 * Builds fixed parameter sets for the black-and-white filter types. getFilter makes a fresh
 * instance, records the requested type, and overwrites the colour weights, brightness, saturation,
 * levels and, for one type, contrast with per-type constants. Callers read the public fields
 * afterwards.
 */
package com.lorsavia.gudakcamera.filters.black;

import com.lorsavia.gudakcamera.filters.FilterType;

public class BWFilterSet {

    /**
     * These defaults are what a type with no case in the switch receives: zero colour weights,
     * brightness and saturation, all-zero levels and contrast 1.0.
     */
    public FilterType filterType = FilterType.BW1;
    public float colorRed = 0.0f;
    public float colorGreen = 0.0f;
    public float colorBlue = 0.0f;
    public float saturation = 0.0f;
    public float brightness = 0.0f;
    /**
     * Each case assigns a new three-element array instead of writing into this one.
     */
    public float[] levels = {0.0f, 0.0f, 0.0f};
    public float contrast = 1.0f;

    /**
     * A null type throws NullPointerException, because switching on an enum dereferences it.
     */
    public static BWFilterSet getFilter(FilterType filterType) {

        BWFilterSet filterSet = new BWFilterSet();
        filterSet.filterType = filterType;

        switch (filterType) {

            case BW1:
                filterSet.colorRed = 0.9f;
                filterSet.colorGreen = 0.3f;
                filterSet.colorBlue = 0.9f;

                filterSet.brightness = 0.15f;
                filterSet.saturation = 0.0f;
                // Levels are written as fractions of 255, so 24f / 255f is about 0.094 and 191f /
                // 255f about 0.749; the middle entry is 1.0 in every case.
                filterSet.levels = new float[]{24f / 255f, 1.0f, 191f / 255f};
                break;

            case BW2:
                filterSet.colorRed = 0.8f;
                filterSet.colorGreen = 1.0f;
                filterSet.colorBlue = 0.9f;

                filterSet.brightness = 0.05f;
                filterSet.saturation = 0.0f;
                filterSet.levels = new float[]{64f / 255f, 1.0f, 1.0f};
                // BW2 is the only preset that changes contrast; the others keep the default 1.0.
                filterSet.contrast = 0.8f;
                break;

            case BW3:
                filterSet.colorRed = 1.0f;
                filterSet.colorGreen = 0.29f;
                filterSet.colorBlue = 1.0f;

                filterSet.brightness = 0.15f;
                filterSet.saturation = 0.0f;
                filterSet.levels = new float[]{26f / 255f, 1.0f, 246f / 255f};
                break;

            case BW4:
                filterSet.colorRed = 1.0f;
                filterSet.colorGreen = 0.2f;
                filterSet.colorBlue = 1.0f;

                filterSet.brightness = 0.0f;
                filterSet.saturation = 0.0f;
                // 0f / 255f is 0.0 and 118f / 255f is about 0.463.
                filterSet.levels = new float[]{0f / 255f, 1.0f, 118f / 255f};
                break;

        }

        return filterSet;
    }

    /**
     * Private, so instances come only from getFilter.
     */
    private BWFilterSet() {
    }
}
