package com.soltavel.colorcontrol.databaseobjects;

// Anything that we can show as a list item with a color in this app implements these methods.
public interface ColorableObject {
    int getObjectId();
    String getPrimaryInfo();
    String getSecondaryInfo();
    boolean isLightZone();
}
