/*
 * Holds the album list; its one field is marked @Expose for Gson.
 */
package com.lorsavia.gudakcamera.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class AlbumList {
    @Expose
    public ArrayList<Album> list = new ArrayList<>();
}
