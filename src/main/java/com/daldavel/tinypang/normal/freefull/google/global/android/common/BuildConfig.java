package com.daldavel.tinypang.normal.freefull.google.global.android.common;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
