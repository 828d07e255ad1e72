/*
 * Holds one light's stored fields and exposes them through ColorableObject, with a sentinel light
 * built from fixed name and address values that the two null checks test for, and an enum for its
 * channel type.
 */
package com.soltavel.colorcontrol.databaseobjects;

public class Light implements ColorableObject {
    public static final String NULL_LIGHT_NAME = "NULL NAME";
    public static final String NULL_LIGHT_ADDRESS = "000000";

    public static String addressPattern = "[a-fA-F0-9]{6}"; // six hex digits

    public String name;
    public String address;
    public int id;
    public long timeLastUpdated = 0;

    public LightVersion versionNumber;
    public int lightZoneRef = 0;
    public int lightType = 0;

    public Light(int anId, String aName, String anAddress, long updateTime, int lightTypeInput, int lightZoneRefInput) {
        name = aName;
        address = anAddress;
        id = anId;
        timeLastUpdated   = updateTime;
        lightType         = lightTypeInput;
        lightZoneRef      = lightZoneRefInput;
        // Every light starts with an unknown version, whatever the other arguments are.
        versionNumber     = LightVersion.VERSIONUNKNOWN;
    }

    /**
     * Returns true if the passed light is null or if the light has the null name or the null address.
     * @param aLight
     * @return
     */
    public static boolean isLightNull(Light aLight) {
        // Any one match is enough and case is ignored, so a light named Kitchen with address
        // 000000 counts as null here.
        if(aLight == null) {
            return true;
        } else
        if(aLight.name.equalsIgnoreCase(NULL_LIGHT_NAME)) {
            return true;
        } else
        if(aLight.address.equalsIgnoreCase(NULL_LIGHT_ADDRESS)) {
            return true;
        }
        return false;
    }

    public boolean isNullLight() {
        // Stricter than isLightNull: both name and address must match exactly, so the Kitchen
        // light above would not count.
        return name.equals(NULL_LIGHT_NAME) && address.equals(NULL_LIGHT_ADDRESS);
    }

    public static Light nullLight() {
        // Uses id -1 with zero time, type and zone; both null checks above accept it.
        return new Light(-1,NULL_LIGHT_NAME,NULL_LIGHT_ADDRESS,0,0,0);
    }

    @Override
    public String getPrimaryInfo() {
        return name;
    }

    @Override
    public String getSecondaryInfo() {
        return address;
    }

    @Override
    public int getObjectId() {
        return id;
    }

    @Override
    public boolean isLightZone() {
        return false;
    }

    public enum LightType {
        RGBW(0),
        SINGLE(1);

        private int value;
        LightType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Any value other than 1 maps to SINGLE, so SINGLE gives RGBW and RGBW gives SINGLE.
         */
        public LightType getOppositeLightType() {
            if(this.getValue() == 1) {
                return RGBW;
            } else {
                return SINGLE;
            }
        }
    }

}
