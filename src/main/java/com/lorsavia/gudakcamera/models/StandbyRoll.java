package com.lorsavia.gudakcamera.models;

import com.google.gson.annotations.Expose;
import com.lorsavia.gudakcamera.helper.ConfigHelper;

import java.util.ArrayList;

public class StandbyRoll {
    @Expose
    public ArrayList<Standby> standbyList = new ArrayList<>();

    /**
     * True once the standby time has passed since the given date.
     */
    public boolean checkStandby(long standbyDate) {
        // The wait counts as over exactly at standbyDate plus ConfigHelper.getStandbyDay(), in the
        // clock's unit.
        return standbyDate + ConfigHelper.getStandbyDay() <= System.currentTimeMillis();
    }
}
