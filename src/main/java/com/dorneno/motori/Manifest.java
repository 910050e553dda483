/*
 * Holds a permission name as a compile-time string constant.
 */
package com.dorneno.motori;

public final class Manifest { 
    public static final class permission { 
        /**
         * Its prefix matches this file's package name.
         */
        public static final String C2D_MESSAGE="com.dorneno.motori.permission.C2D_MESSAGE";
    } 
}
