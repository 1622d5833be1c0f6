package com.fenrara;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
