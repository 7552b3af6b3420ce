/*
 * Mutable record of a link to another software object, as held in GenericSoftwareObject's required
 * array: the target's key, plus its sources, a resolution preference and a display name. It is
 * Serializable so that it is saved along with the object that owns it.
 */
package com.installshield.product;

import java.io.Serializable;

/**
A reference from one software object to another, such as a required product.
*/
public class SoftwareObjectReference implements Serializable {
    private SoftwareObjectKey key;
    /**
     * Starts as an empty array, so getSources on a fresh reference returns length 0, not null.
     */
    private String[] sources = new String[0];
    private int resolutionPreference;
    private String displayName;

    public SoftwareObjectKey getKey() {
        return key;
    }

    public void setKey(SoftwareObjectKey key) {
        this.key = key;
    }

    public String[] getSources() {
        return sources;
    }

    public void setSources(String[] sources) {
        this.sources = sources;
    }

    public int getResolutionPreference() {
        return resolutionPreference;
    }

    public void setResolutionPreference(int resolutionPreference) {
        this.resolutionPreference = resolutionPreference;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
