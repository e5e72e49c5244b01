package com.pellavio.contract;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
