package com.mivalio.worker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
