package com.lorsavia.gudakcamera.models;

import com.google.gson.annotations.Expose;

/**
 * An entry of the album list; the roll itself is read from dataPath and kept in memory only.
 */
public class Album {
    @Expose
    public String dataPath;
    @Expose
    public String name = "";

    public boolean isCheck = false;
    public AlbumRoll albumRoll;
}
