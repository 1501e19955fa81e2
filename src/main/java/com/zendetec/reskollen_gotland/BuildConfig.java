package com.zendetec.reskollen_gotland;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
