/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package br.com.cyroto.helper;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.cyroto.helper.permission.C2D_MESSAGE";
    }
}
