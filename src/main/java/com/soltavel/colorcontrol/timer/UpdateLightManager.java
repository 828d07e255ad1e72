/*
 * Lets a caller turn a light-update process on or off.
 */
package com.soltavel.colorcontrol.timer;

public interface UpdateLightManager {
    public void setRunning(boolean running);
}
