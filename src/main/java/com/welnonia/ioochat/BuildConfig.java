package com.welnonia.ioochat;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
