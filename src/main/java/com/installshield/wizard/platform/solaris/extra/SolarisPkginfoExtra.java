package com.installshield.wizard.platform.solaris.extra;

import java.io.Serializable;

/**
Solaris pkginfo data kept with a software object: the name of its native package.
*/
public class SolarisPkginfoExtra implements Serializable {
    /**
     * Null until set. The class is Serializable so it can be stored along with a software object.
     */
    private String pkg;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
