package com.solbelor.epic2.wdj;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
