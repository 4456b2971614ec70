package com.velmerix.news;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
