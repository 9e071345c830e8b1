package com.ralrilin.dtmm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
