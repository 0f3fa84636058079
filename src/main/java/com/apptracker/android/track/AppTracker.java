/*
 * Static targeting values for the whole process, read through getters; at class load adOrientation
 * is 0 and the three strings are empty.
 */
package com.apptracker.android.track;

/**
 * The ad request's targeting settings, read by AppDeviceParamaters.
 */
public class AppTracker {

    private static int adOrientation;
    /**
     * Starting the strings at "" rather than null means their getters return a string even before
     * anything else sets them.
     */
    private static String ageRange = "";
    private static String gender = "";
    private static String framework = "";

    public static int getAdOrientation() {
        return adOrientation;
    }

    public static String getAgeRange() {
        return ageRange;
    }

    public static String getGender() {
        return gender;
    }

    public static String getFramework() {
        return framework;
    }
}
