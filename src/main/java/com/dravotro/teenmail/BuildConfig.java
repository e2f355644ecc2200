package com.dravotro.teenmail;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
