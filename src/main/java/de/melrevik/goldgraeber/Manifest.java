/*
 * Holds the package's message permission name as a string constant.
 */
package de.melrevik.goldgraeber;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.melrevik.goldgraeber.permission.C2D_MESSAGE";
    }
}
