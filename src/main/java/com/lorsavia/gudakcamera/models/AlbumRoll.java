package com.lorsavia.gudakcamera.models;

import com.google.gson.annotations.Expose;
import com.lorsavia.gudakcamera.filters.FilterType;

import java.util.ArrayList;
import java.util.List;

/**
 * A roll of frames, stored as the data file of a waiting film or an album.
 */
public class AlbumRoll {
    @Expose
    public ArrayList<ImageRoll> imageRolls = new ArrayList<>();
    @Expose
    public boolean isFilter = false;
    @Expose
    public boolean blackNWhiteFilter = false;
    @Expose
    public String date;
    @Expose
    public String location;
    @Expose
    public String directory = "";

    /**
     * Returns count copies of the same type. A count of 0 or less gives an empty list.
     */
    public List<FilterType> getFilterTypes(FilterType type, int count) {
        List<FilterType> types = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            types.add(type);
        }
        return types;
    }

    /**
     * True when a frame of this roll already uses the leak.
     */
    public boolean usesLeakingType(String leakingName) {
        // Frames without a leak (null) never match. A null leakingName throws.
        for (ImageRoll imageRoll : imageRolls) {
            if (leakingName.equals(imageRoll.leakingType)) return true;
        }
        return false;
    }

    /**
     * index must lie between 0 and the list size, or ArrayList throws.
     */
    public void insertImageRoll(int index, ImageRoll imageRoll) {
        imageRolls.add(index, imageRoll);
    }
}
