/*
 * Holds the package-install permission name as a string constant.
 */
package com.mivalio.worker;

public final class Manifest {
    public static final class permission {
        public static final String INSTALL_PACKAGES="android.permission.INSTALL_PACKAGES";
    }
}
