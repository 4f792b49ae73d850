package com.garrovo.uuaid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
