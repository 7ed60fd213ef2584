/*
 * Holds the custom push-receive permission name as a string constant.
 */
package com.brarofen;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.brarofen.permission.MIPUSH_RECEIVE";
    }
}
