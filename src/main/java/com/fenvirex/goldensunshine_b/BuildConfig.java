package com.fenvirex.goldensunshine_b;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
