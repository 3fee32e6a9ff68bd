/*
 * Declares the app's own permission name as a string constant for use in code.
 */
package com.daldavel.tinypang.normal.freefull.google.global.android.common;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.daldavel.tinypang.normal.freefull.google.global.android.common.permission.C2D_MESSAGE"; 
    } 
}
