package com.installshield.wizard.platform.solaris.util;

/**
Tells how well the Solaris services suit the system the installer runs on.
*/
public class SystemCompatability {
    /**
     * @return 100 on Solaris (os.name "SunOS" or "Solaris"), otherwise 0
     */
    public static int getScore() {
        // When os.name is missing the default "" scores 0. The match is exact and case-sensitive.
        String os = System.getProperty("os.name", "");
        if (os.equals("SunOS") || os.equals("Solaris"))
            return 100;
        else
            return 0;
    }
}
