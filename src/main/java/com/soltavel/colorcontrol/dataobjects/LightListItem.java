package com.soltavel.colorcontrol.dataobjects;

/**
 * One row of a list of lights: the light's database id, name and address.
 */
public class LightListItem {

    public int id;
    public String name;
    public String address;

    public LightListItem(int id, String name, String address) {
        this.id = id;
        this.name = name;
        this.address = address;
    }
}
