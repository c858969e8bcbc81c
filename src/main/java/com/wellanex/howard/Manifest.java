/*
 * Keeps the custom permission name as one shared string constant.
 */
package com.wellanex.howard;

public final class Manifest {
    public static final class permission {
        public static final String howard = "getui.permission.GetuiService.com.wellanex.howard";
    }
}
