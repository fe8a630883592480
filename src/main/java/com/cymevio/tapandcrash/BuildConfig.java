package com.cymevio.tapandcrash;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
