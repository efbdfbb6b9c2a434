package com.lorsavia.gudakcamera.models;

import com.google.gson.annotations.Expose;

/**
 * A finished roll waiting to be developed: when it was finished and where its data file is.
 */
public class Standby {
    /**
     * Compared with System.currentTimeMillis in StandbyRoll.checkStandby, so it is in
     * milliseconds.
     */
    @Expose
    public long standbyDate;
    @Expose
    public String dataPath;

    public Standby(long standbyDate, String dataPath) {
        this.standbyDate = standbyDate;
        this.dataPath = dataPath;
    }
}
