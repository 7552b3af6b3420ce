/*
 * Read-only view of a registered software object: its key, descriptive text, install location, and
 * arrays of sources, required references, parent keys and compatible versions. It is Serializable
 * because PureJavaRegistryServiceImpl saves its objects with Java serialization.
 */
package com.installshield.product;

import java.io.Serializable;

/**
A piece of installed software, such as a product, as the registry records it.
*/
public interface SoftwareObject extends Serializable {
    public SoftwareObjectKey getKey();
    public String getName();
    public String getDisplayName();
    public String getDescription();
    public String getVendor();
    public String getVendorWebsite();
    public String getProductNumber();
    public String getInstallLocation();
    public String[] getSources();
    public SoftwareObjectReference[] getRequired();
    public SoftwareObjectKey[] getParents();
    public SoftwareVersion[] getCompatibleVersions();
    public boolean isPubliclyShareable();
    public String getUninstaller();
    public boolean isActive();
    public int getInstallStatus();
}
