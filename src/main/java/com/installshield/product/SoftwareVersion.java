package com.installshield.product;

import java.io.Serializable;

/**
The version of a software object: major, minor, update and maintenance numbers, and the
version as it is shown to the user.
*/
public class SoftwareVersion implements Serializable {
    /**
     * The empty defaults keep equals and hashCode from calling a method on null unless a setter is
     * given null.
     */
    private String major = "";
    private String minor = "";
    private String update = "";
    private String maintenance = "";
    private String formatted = "";

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(String maintenance) {
        this.maintenance = maintenance;
    }

    public String getFormatted() {
        return formatted;
    }

    public void setFormatted(String formatted) {
        this.formatted = formatted;
    }

    /**
     * Versions are equal when all their parts and their formatted text are equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof SoftwareVersion))
            return false;

        SoftwareVersion other = (SoftwareVersion)obj;
        return major.equals(other.major) && minor.equals(other.minor) && update.equals(other.update)
            && maintenance.equals(other.maintenance) && formatted.equals(other.formatted);
    }

    public int hashCode() {
        // Hashes the same fields that equals compares, so equal versions hash alike. Parts 1, 2,
        // 0, 0 with formatted "1.2" hash the text "1.2.0.0.1.2".
        return (new StringBuffer().append(major).append('.').append(minor).append('.').append(update)
            .append('.').append(maintenance).append('.').append(formatted).toString().hashCode());
    }
}
