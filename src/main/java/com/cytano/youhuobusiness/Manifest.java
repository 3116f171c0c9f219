/*
 * Declares one permission-name constant, a string suffix beginning with a dot.
 */
package com.cytano.youhuobusiness;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = ".permission.JPUSH_MESSAGE";
    }
}
