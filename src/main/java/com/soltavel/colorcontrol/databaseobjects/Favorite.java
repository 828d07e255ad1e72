package com.soltavel.colorcontrol.databaseobjects;

/**
 * A saved colour, one row of the Favorites table. An id of -1 means it is not stored yet.
 */
public class Favorite {

    public int id;
    public String name;
    public int red;
    public int green;
    public int blue;
    public int white;

    public Favorite(int id, String name, int red, int green, int blue, int white) {
        this.id = id;
        this.name = name;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.white = white;
    }
}
