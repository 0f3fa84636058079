/*
 * Robolectric tests of AppDeviceParamaters using the test application's context. They cover
 * package lookup, tablet detection by screen size, navigation bar height and the per-zone error
 * counters. The counter test reads the static maps directly, so each expected value depends on the
 * order of calls before it.
 */
package com.apptracker.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppDeviceParamatersTest {

    /**
     * Robolectric's application, whose own package counts as installed.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void isPackageInstalledFindsOnlyInstalledPackages() {
        assertTrue(AppDeviceParamaters.isPackageInstalled(context, context.getPackageName()));
        assertFalse(AppDeviceParamaters.isPackageInstalled(context, "com.example.absent"));
        // An empty package name yields false rather than an exception.
        assertFalse(AppDeviceParamaters.isPackageInstalled(context, ""));
    }

    @Test
    public void phoneIsNoTabletAndHasNoNavigationBarToAllowFor() {
        assertFalse(AppDeviceParamaters.isTablet(context));
        // With the default qualifiers the screen is not a tablet, and the navigation bar height is
        // 0.
        assertEquals(0, AppDeviceParamaters.getBiggerNaviBarHeight(context));
    }

    /**
     * The large screen qualifier alone is enough for isTablet to return true.
     */
    @Test
    @Config(qualifiers = "large")
    public void largeScreenIsTablet() {
        assertTrue(AppDeviceParamaters.isTablet(context));
    }

    @Test
    public void zoneErrorCountsStartAtZeroAddOneAndReset() {
        // The maps are static, so a zone name used only here keeps other tests' counts out.
        String zone = "zone-counts";
        AppDeviceParamaters.increaseNetworkError(zone);
        AppDeviceParamaters.increaseDataError(zone);
        AppDeviceParamaters.increaseDecryptionError(zone);
        // The first increase for an unseen zone stores 0, so one call per counter still reads 0.
        assertEquals(0, (int) AppDeviceParamaters.networkErrors.get(zone));
        assertEquals(0, (int) AppDeviceParamaters.dataErrors.get(zone));
        assertEquals(0, (int) AppDeviceParamaters.decryptionErrors.get(zone));

        AppDeviceParamaters.increaseNetworkError(zone);
        AppDeviceParamaters.increaseDataError(zone);
        AppDeviceParamaters.increaseDecryptionError(zone);
        AppDeviceParamaters.increaseDecryptionError(zone);
        // The second call to each counter gives 1; decryption had two more calls after its first,
        // giving 2.
        assertEquals(1, (int) AppDeviceParamaters.networkErrors.get(zone));
        assertEquals(1, (int) AppDeviceParamaters.dataErrors.get(zone));
        assertEquals(2, (int) AppDeviceParamaters.decryptionErrors.get(zone));

        AppDeviceParamaters.resetErrorCount(zone);
        assertEquals(0, (int) AppDeviceParamaters.networkErrors.get(zone));
        assertEquals(0, (int) AppDeviceParamaters.dataErrors.get(zone));
        // resetErrorCount zeroes only the network and data counts; decryption keeps 2 until
        // resetDecryptionCount is called.
        assertEquals(2, (int) AppDeviceParamaters.decryptionErrors.get(zone));

        AppDeviceParamaters.resetDecryptionCount(zone);
        assertEquals(0, (int) AppDeviceParamaters.decryptionErrors.get(zone));
    }
}
