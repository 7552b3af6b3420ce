/*
 * Mutable implementation of SoftwareObject whose properties are all filled in through setters, as
 * when a registry reads an entry or the example builds one from command-line arguments. Each
 * getter returns exactly what the matching setter stored, arrays included, with no copy. The four
 * array fields start empty and the key starts null, so set the key before registering: the
 * registry finds stored objects by calling getKey() on each one.
 */
package com.installshield.product;

import java.util.Hashtable;

/**
A software object whose properties are all set from outside, as the registries read them.
*/
public class GenericSoftwareObject implements SoftwareObject {
    private SoftwareObjectKey key;
    private String name;
    private String displayName;
    private String description;
    private String vendor;
    private String vendorWebsite;
    private String productNumber;
    private String installLocation;
    /**
     * These four arrays start empty, so on a fresh object their getters return a length-0 array,
     * not null.
     */
    private String[] sources = new String[0];
    private SoftwareObjectReference[] required = new SoftwareObjectReference[0];
    private SoftwareObjectKey[] parents = new SoftwareObjectKey[0];
    private SoftwareVersion[] compatibleVersions = new SoftwareVersion[0];
    private boolean publiclyShareable;
    private String uninstaller;
    private boolean active;
    private int installStatus;
    /**
     * There is no setter for this table; callers add entries to the table that
     * getExtendedProperties returns, which is this same object.
     */
    private Hashtable extendedProperties = new Hashtable();

    public SoftwareObjectKey getKey() {
        return key;
    }

    /**
     * PureJavaRegistryServiceImpl.updateSoftwareObjectKeyVersion casts the object to this class
     * and calls this method to give it a new key object with the new version, keeping the old UID
     * and instance.
     */
    public void setKey(SoftwareObjectKey key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getVendorWebsite() {
        return vendorWebsite;
    }

    public void setVendorWebsite(String vendorWebsite) {
        this.vendorWebsite = vendorWebsite;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public String getInstallLocation() {
        return installLocation;
    }

    public void setInstallLocation(String installLocation) {
        this.installLocation = installLocation;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this object's sources.
     */
    public String[] getSources() {
        return sources;
    }

    public void setSources(String[] sources) {
        this.sources = sources;
    }

    public SoftwareObjectReference[] getRequired() {
        return required;
    }

    public void setRequired(SoftwareObjectReference[] required) {
        this.required = required;
    }

    public SoftwareObjectKey[] getParents() {
        return parents;
    }

    public void setParents(SoftwareObjectKey[] parents) {
        this.parents = parents;
    }

    public SoftwareVersion[] getCompatibleVersions() {
        return compatibleVersions;
    }

    public void setCompatibleVersions(SoftwareVersion[] compatibleVersions) {
        this.compatibleVersions = compatibleVersions;
    }

    public boolean isPubliclyShareable() {
        return publiclyShareable;
    }

    public void setPubliclyShareable(boolean publiclyShareable) {
        this.publiclyShareable = publiclyShareable;
    }

    public String getUninstaller() {
        return uninstaller;
    }

    public void setUninstaller(String uninstaller) {
        this.uninstaller = uninstaller;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(int installStatus) {
        this.installStatus = installStatus;
    }

    /**
     * Properties that a platform keeps beside the common ones, by name.
     */
    public Hashtable getExtendedProperties() {
        // A Hashtable throws NullPointerException for a null name or value, so every entry needs
        // both.
        return extendedProperties;
    }
}
