package com.lorsavia.gudakcamera.models;

import com.google.gson.annotations.Expose;
import com.lorsavia.gudakcamera.filters.FilterType;

/**
 * One frame of a roll: the original shot, the developed work file and the developed picture.
 */
public class ImageRoll {
    @Expose
    public String orgPath;
    @Expose
    public String filterPath;
    @Expose
    public String path;
    @Expose
    public FilterType filterType;
    @Expose
    public String leakingType;
    @Expose
    public boolean isFilter = false;
    @Expose
    public boolean isDateStamp = false;
    @Expose
    public long dateStamp = 0;

    public boolean isCheck = false;
}
