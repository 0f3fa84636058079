package com.apptracker.android;

/**
 * Holds the library's hidden strings. By the owner's rule they stay hidden:
 * m decodes nothing and hands back its argument as given.
 */
public final class BuildConfig {

    private BuildConfig() {
    }

    public static String m(String s) {
        return s;
    }
}
