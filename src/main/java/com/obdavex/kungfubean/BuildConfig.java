package com.obdavex.kungfubean;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
