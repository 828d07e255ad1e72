/*
 * Lists the version values a Light can hold; each new Light starts at VERSIONUNKNOWN.
 */
package com.soltavel.colorcontrol.databaseobjects;

public enum LightVersion {

    VERSIONUNKNOWN,
    VERSION0207,
    VERSION0210,
    VERSION0302,
    VERSION0303,
    VERSION0304,
    VERSION0305,
    VERSION0306,
    VERSION0307,
    VERSION0308,
    VERSION0309

}
