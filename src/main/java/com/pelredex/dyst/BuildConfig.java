package com.pelredex.dyst;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
