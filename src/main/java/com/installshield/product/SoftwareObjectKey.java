package com.installshield.product;

import java.io.Serializable;

/**
Identifies a software object by its UID and version; the instance tells apart several
installations of the same UID and version.
*/
public class SoftwareObjectKey implements Serializable {
    /**
     * The empty defaults keep equals and hashCode off null unless a setter is handed null. A new
     * key is instance 1.
     */
    private String UID = "";
    private SoftwareVersion version = new SoftwareVersion();
    private int instance = 1;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public SoftwareVersion getVersion() {
        return version;
    }

    public void setVersion(SoftwareVersion version) {
        this.version = version;
    }

    public int getInstance() {
        return instance;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

    /**
     * Keys are equal when their UIDs and versions are equal; the instance is not compared.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof SoftwareObjectKey))
            return false;

        SoftwareObjectKey other = (SoftwareObjectKey)obj;
        return UID.equals(other.UID) && version.equals(other.version);
    }

    /**
     * Compares the UID, the version and the instance.
     */
    public boolean equalsWithInstance(SoftwareObjectKey key) {
        // For a null key, equals returns false first, so key.instance is never read.
        return equals(key) && instance == key.instance;
    }

    public int hashCode() {
        // The instance is left out, as in equals, so keys that differ only in their instance are
        // equal in a hash table.
        return (UID.hashCode() + version.hashCode());
    }
}
