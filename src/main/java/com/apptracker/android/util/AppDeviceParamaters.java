/*
 * Builds a JSON object of device, app, network and per-ad-zone data for one ad request, and tracks
 * per-zone error counts. appDeviceParamaters fills the object in many separate try blocks, so a
 * failure in one block leaves the keys already written and moves on to the next. The screen size
 * helpers feed the ad width and height, and the three static counter maps are filled by the
 * increase and reset methods and read back when a non-empty zone id is passed. Every key and most
 * string arguments come from BuildConfig.m or ViewWatcher.m.
 */
package com.apptracker.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.apptracker.android.BuildConfig;
import com.apptracker.android.nativead.ViewWatcher;
import com.apptracker.android.track.AppTracker;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDeviceParamaters {

    /**
     * Counters keyed by zone id. They live for the whole process and are shared by every call;
     * appDeviceParamaters reads them and the increase and reset methods change them.
     */
    static HashMap<String, Integer> dataErrors = new HashMap<>();
    static HashMap<String, Integer> networkErrors = new HashMap<>();
    static HashMap<String, Integer> decryptionErrors = new HashMap<>();

    /**
     * Tells whether any of two given packages is installed.
     *
     * @return true if apps are installed, false otherwise
     */
    private static boolean isAnyAppInstalled(Context context) {
        // Each package name comes from a different helper. Either one may come back null or empty,
        // and isPackageInstalled then treats it as not installed.
        String firstPackage = ViewWatcher.m("");
        String secondPackage = BuildConfig.m("");
        return (isPackageInstalled(context, firstPackage) || isPackageInstalled(context, secondPackage));
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        // A null or empty name returns false without asking PackageManager.
        if (packagename == null || "".equals(packagename)) {
            return false;
        }
        boolean isInstalled = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means the package exists.
            context.getPackageManager().getPackageInfo(packagename, 0);
            isInstalled = true;
            AppLog.d("", BuildConfig.m("") + packagename + ViewWatcher.m(""));
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.d("", BuildConfig.m("") + packagename + ViewWatcher.m(""));

        }
        return isInstalled;
    }

    /**
     * get parameters of the applications and the device.
     *
     * @return JSONObject containing the parameters.
     */
    public static JSONObject appDeviceParamaters(Context context, String adZoneId) {

        JSONObject result = new JSONObject();
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(ViewWatcher.m(""));
        int adHeight, adWidth;
        int[] widthHeight = getCommonWidthHeight(context);
        // When the orientation value and the screen shape match one of the two cases, width and
        // height are swapped. For example, with orientation 2 and a size of {1920, 1080}, adHeight
        // becomes 1920 and adWidth becomes 1080; otherwise width stays in index 0.
        if (AppTracker.getAdOrientation() == 2 && widthHeight[0] > widthHeight[1]
                || (AppTracker.getAdOrientation() == 1 && widthHeight[0] < widthHeight[1])) {
            adHeight = widthHeight[0];
            adWidth = widthHeight[1];
        } else {
            adHeight = widthHeight[1];
            adWidth = widthHeight[0];
        }

        // Both values start empty, so later puts still write a string when every lookup below
        // fails.
        String deviceIdentifier = "";
        String identifierFlag = "";
        try {
            String name;
            try {
                name = BuildConfig.m("");
                Class<?> loadedClass = Class.forName(name);
                // Loads a class by name through reflection and calls its static method that takes
                // a Context. A null result fails on unboxing in the next line, and the catch below
                // handles that failure.
                Integer status = (Integer) loadedClass.getDeclaredMethod(ViewWatcher.m(""), Context.class)
                        .invoke(null, context);
                // A non-zero status reads the identifier from a Settings.Secure entry and leaves
                // the flag empty. Zero takes the reflective route below.
                if (status != 0) {
                    name = BuildConfig.m("");
                    deviceIdentifier = Settings.Secure.getString(
                            context.getContentResolver(), name);
                    identifierFlag = "";
                } else {
                    name = BuildConfig.m("");
                    loadedClass = Class.forName(name);
                    // The static method returns an object, and two no-argument getters are looked
                    // up on its runtime class: one returns the identifier String, the other a
                    // Boolean that chooses between two flag strings.
                    Object identifierInfo = loadedClass.getDeclaredMethod(ViewWatcher.m(""), Context.class)
                            .invoke(null, context);
                    name = BuildConfig.m("");
                    Method identifierGetter = identifierInfo.getClass().getMethod(name);
                    name = ViewWatcher.m("");
                    Method flagGetter = identifierInfo.getClass().getMethod(name);
                    deviceIdentifier = (String) identifierGetter.invoke(identifierInfo);
                    Boolean flag = (Boolean) flagGetter.invoke(identifierInfo);
                    identifierFlag = flag ? BuildConfig.m("") : ViewWatcher.m("");
                }
            } catch (Exception e) {
                // Any reflection or cast failure falls back to a Settings.Secure entry.
                deviceIdentifier = Settings.Secure.getString(context.getContentResolver(), BuildConfig.m(""));

                AppLog.e("", ViewWatcher.m("") + e.getMessage());
                AppLog.printStackTrace("", e);
            } finally {
                // Runs after success and after the catch alike. A null or empty identifier gets
                // one more Settings.Secure lookup, which may still return null.
                if (deviceIdentifier == null || deviceIdentifier.isEmpty()) {
                    name = ViewWatcher.m("");
                    deviceIdentifier = Settings.Secure.getString(context.getContentResolver(), name);
                }

            }
            result.put(BuildConfig.m(""), deviceIdentifier);
            result.put(ViewWatcher.m(""), Build.VERSION.RELEASE); // put os version
            result.put(BuildConfig.m(""), ViewWatcher.m(""));
            // getLocalIpAddress may return null; JSONObject.put with a null value removes the key
            // instead of storing it.
            result.put(BuildConfig.m(""), getLocalIpAddress());
            // Offset from UTC in milliseconds at the current instant, including daylight saving.
            // For example, UTC+2 gives 7200000.
            int timeZone = TimeZone.getDefault().getOffset(
                    new Date().getTime()); // get time zone.
            result.put(ViewWatcher.m(""), timeZone + "");
            // Current time in seconds, narrowed to int and sent as a string.
            result.put(BuildConfig.m(""),
                    ((int) (System.currentTimeMillis() / 1000)) + "");

            // These are the last puts in this try block, so an exception in any earlier step here
            // leaves out the ad size keys.
            result.put(ViewWatcher.m(""), adWidth + "");
            result.put(BuildConfig.m(""), adHeight + "");

        } catch (Exception e) {
            AppLog.e("", ViewWatcher.m("") + e.getMessage());
            AppLog.printStackTrace("", e);
        }

        // get location
        if (context
                .checkCallingOrSelfPermission(BuildConfig.m("")) == PackageManager.PERMISSION_GRANTED
                || context
                .checkCallingOrSelfPermission(ViewWatcher.m("")) == PackageManager.PERMISSION_GRANTED) {
            try {
                LocationManager locationManager = (LocationManager) context
                        .getSystemService(BuildConfig.m(""));
                List<String> providers = locationManager.getProviders(true);
                Location bestLocation = null;
                // Keeps the last known fix with the smallest accuracy radius across enabled
                // providers. Null fixes are skipped, and on a tie the earlier provider wins
                // because the test is strict.
                for (String provider : providers) {
                    Location location = locationManager
                            .getLastKnownLocation(provider);
                    if (location == null)
                        continue;
                    if (bestLocation != null && !(location.getAccuracy() < bestLocation.getAccuracy()))
                        continue;
                    bestLocation = location;
                    AppLog.d("", ViewWatcher.m("") + provider
                            + BuildConfig.m("")
                            + bestLocation.getLatitude()
                            + ViewWatcher.m("")
                            + bestLocation.getLongitude());
                }
                if (bestLocation != null) {
                    String longitude = String.valueOf(bestLocation
                            .getLongitude());
                    String latitude = String.valueOf(bestLocation
                            .getLatitude());
                    result.put(BuildConfig.m(""), latitude);
                    result.put(ViewWatcher.m(""), longitude);
                }
            } catch (Exception e) {
                AppLog.e("", BuildConfig.m("")
                        + e.getMessage());
                AppLog.printStackTrace("", e);
            }
        }

        // get country carrier
        try {
            AppLog.d("", ViewWatcher.m(""));

            // Country ISO, operator code and operator name come from the network, not the SIM, and
            // may be empty when there is no cellular network.
            result.put(BuildConfig.m(""),
                    telephonyManager.getNetworkCountryIso());
            result.put(ViewWatcher.m(""), telephonyManager.getNetworkOperator()
            );
            result.put(BuildConfig.m(""),
                    telephonyManager.getNetworkOperatorName());
        } catch (Exception e) {
            AppLog.e("", ViewWatcher.m("")
                    + e.getMessage());
            AppLog.printStackTrace("", e);
        }

        try {
            // Writes empty strings under two keys, so those keys are always present.
            result.put(BuildConfig.m(""), "");
            result.put(ViewWatcher.m(""), "");
        } catch (Exception e) {
            AppLog.e("", BuildConfig.m("")
                    + e.getMessage());
        }
        try {
            result.put(ViewWatcher.m(""), Build.MANUFACTURER);
            result.put(BuildConfig.m(""), Build.MODEL);
        } catch (Exception e) {
            AppLog.e("", ViewWatcher.m("")
                    + e.getMessage());
        }
        String connection = "";
        String connectionSubtype = "";
        // get connection
        if (context.checkCallingOrSelfPermission(BuildConfig.m("")) == PackageManager.PERMISSION_GRANTED) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(ViewWatcher.m(""));
                NetworkInfo mobileNetwork = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetwork = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State wifi = null;
                if (wifiNetwork != null) {
                    wifi = wifiNetwork.getState();
                }
                NetworkInfo.State mobile = null;
                if (mobileNetwork != null) {
                    mobile = mobileNetwork.getState();
                }

                // Wi-Fi is checked first, so a device with both networks up reports Wi-Fi and no
                // subtype. The subtype is set only for mobile.
                if (wifi == NetworkInfo.State.CONNECTED
                        || wifi == NetworkInfo.State.CONNECTING) {
                    connection = BuildConfig.m("");

                } else if (mobile == NetworkInfo.State.CONNECTED
                        || mobile == NetworkInfo.State.CONNECTING) {
                    connection = ViewWatcher.m("");
                    connectionSubtype = getNetworkType(mobileNetwork);
                } else {
                    connection = "";
                    connectionSubtype = "";
                }
                result.put(BuildConfig.m(""),
                        connection);
            } catch (Exception e) {
                AppLog.e("", ViewWatcher.m("")
                        + e.getMessage());
            }

        }
        try {
            // Version name and version code are read from this app's own package info. A failure
            // skips both the second key and the first if it has not been written yet.
            result.put(
                    BuildConfig.m(""),
                    context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionName);
            result.put(
                    ViewWatcher.m(""),
                    ""
                            + context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            // give up.
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    BuildConfig.m(""), Context.MODE_PRIVATE);
            // Reads a string from a private preferences file, defaulting to empty, so the key is
            // written even when nothing was stored.
            String restoredText = prefs.getString(BuildConfig.m(""), "");
            result.put(ViewWatcher.m(""), restoredText);
        } catch (Exception e) {
            // nothing I could do.
        }
        try {
            result.put(ViewWatcher.m(""),
                    context.getPackageName());
        } catch (Exception e) {
            // nothing I could do
        }

        try {
            result.put(BuildConfig.m(""),
                    Locale.getDefault().toString());
        } catch (Exception e) {
            // nothing I could do
        }
        try {
            result.put(ViewWatcher.m(""), identifierFlag);
        } catch (JSONException e) {
            // nothing I could do
        }
        try {

            result.put(BuildConfig.m(""),
                    connectionSubtype);
        } catch (JSONException e) {
            // nothing I could do
        }

        try {
            result.put(ViewWatcher.m(""), AppTracker.getAgeRange());
        } catch (Exception e) {

        }

        try {
            result.put(BuildConfig.m(""), AppTracker.getGender());
        } catch (Exception e) {

        }

        try {
            result.put(ViewWatcher.m(""), AppTracker.getFramework());
        } catch (Exception e) {

        }

        try {
            String module = "";
            // The module value depends only on whether either of the two packages checked by
            // isAnyAppInstalled exists.
            if (isAnyAppInstalled(context))
                module = ViewWatcher.m("");
            else
                module = BuildConfig.m("");
            result.put(BuildConfig.m(""), module);
        } catch (Exception e) {

        }

        //log and test
        try {
            result.put(ViewWatcher.m(""), Build.FINGERPRINT);
            result.put(BuildConfig.m(""), Build.SERIAL);
            result.put(ViewWatcher.m(""), System.getProperty(BuildConfig.m("")));
            // The counters are sent only for a non-empty zone id. A null id also passes this test,
            // and HashMap accepts it as a key. Missing entries are set to 0 first, so the values
            // read "0" and not "null".
            if (!"".equals(adZoneId)) {

                if (networkErrors.get(adZoneId) == null)
                    networkErrors.put(adZoneId, 0);
                if (dataErrors.get(adZoneId) == null)
                    dataErrors.put(adZoneId, 0);
                if (decryptionErrors.get(adZoneId) == null)
                    decryptionErrors.put(adZoneId, 0);
                result.put(ViewWatcher.m(""), networkErrors.get(adZoneId) + "");
                result.put(BuildConfig.m(""), dataErrors.get(adZoneId) + "");
                result.put(ViewWatcher.m(""), decryptionErrors.get(adZoneId) + "");

            }
        } catch (Exception e) {

        }

        //more data test
        try {
            // This block runs in order: brightness, volume, battery, then a system property. An
            // exception stops the rest, but the keys already written stay.
            double brightness = getScreenBrightness(context);
            result.put(BuildConfig.m(""), String.valueOf(brightness));
            AudioManager audioManager = (AudioManager) context.getSystemService(ViewWatcher.m(""));
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Volume as a fraction rounded to two decimals. For example, 7 of 15 gives 46.67,
            // which rounds to 47, so 0.47.
            double volume = Math.round(current * 100.0 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) / 100.0;
            result.put(BuildConfig.m(""), String.valueOf(volume));
            // A null receiver returns the last sticky broadcast for the filter without registering
            // anything. A null result makes the next line throw, and the catch below absorbs it.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(ViewWatcher.m("")));
            int status = batteryIntent.getIntExtra(BuildConfig.m(""), -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
            int batteryLevel = batteryIntent.getIntExtra(ViewWatcher.m(""), -1);
            int batteryScale = batteryIntent.getIntExtra(BuildConfig.m(""), -1);
            // Battery fraction to two decimals. For example, level 45 on scale 100 gives 0.45; the
            // extras default to -1 when missing.
            double percentage = Math.round(batteryLevel * 100.0 / batteryScale) / 100.0;
            result.put(ViewWatcher.m(""), (isCharging ? "1" : "0"));
            result.put(BuildConfig.m(""), String.valueOf(percentage));
            String systemProperty = "";
            // The property named by one key is read only on API 14 and up, and only when the
            // property named by another key exists. Otherwise an empty string is sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                if (System.getProperty(ViewWatcher.m("")) != null) {
                    systemProperty = System.getProperty(BuildConfig.m(""));
                }
            result.put(ViewWatcher.m(""), systemProperty);

        } catch (Exception e) {

        }

        AppLog.d("", BuildConfig.m("") + result.toString());
        return result;
    }

    /**
     * Looks up a dimension resource whose name depends on orientation, with type and package also
     * coming from the helpers. It returns 0 when the identifier is not found.
     */
    public static int getNavigationBarHeight(Context context, int orientation) {
        Resources resources = context.getResources();

        int id = resources.getIdentifier(
                orientation == Configuration.ORIENTATION_PORTRAIT ?
                        ViewWatcher.m("") : BuildConfig.m(""),
                ViewWatcher.m(""), BuildConfig.m(""));
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Reports the default display metrics in pixels as {width, height}.
     */
    public static int[] getScreenWidthHeight(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(ViewWatcher.m(""))).getDefaultDisplay().getMetrics(displaymetrics);
        int[] size = new int[2];
        size[0] = displaymetrics.widthPixels;
        size[1] = displaymetrics.heightPixels;
        return size;
    }

    public static boolean isTablet(Context context) {
        // Masks the screen size bits and counts large and extra-large layouts as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Only tablet-sized screens get a bar height, taken as the larger of the portrait and
     * landscape values; other screens get 0.
     */
    public static int getBiggerNaviBarHeight(Context context) {
        if (isTablet(context)) {
            int portrait = getNavigationBarHeight(context, Configuration.ORIENTATION_PORTRAIT);
            int landscape = getNavigationBarHeight(context, Configuration.ORIENTATION_LANDSCAPE);
            if (portrait < landscape) {
                return landscape;
            } else {
                return portrait;
            }
        } else
            return 0;
    }

    /**
     * Subtracts the bar height from index 0 of the display size and leaves index 1 as is. For
     * example, {1600, 2560} with a 96-pixel bar gives {1504, 2560}.
     */
    public static int[] getCommonWidthHeight(Context context) {
        int height = getBiggerNaviBarHeight(context);
        if (height > 0) {
            int whArray[] = getScreenWidthHeight(context);
            height = whArray[0] - height;
            return new int[]{height, whArray[1]};
        } else
            return getScreenWidthHeight(context);
    }

    /**
     * The first call for a zone stores 0; each later call adds 1. So three calls give a count of
     * 2.
     */
    public static void increaseNetworkError(String zoneId) {
        if (networkErrors.get(zoneId) == null)
            networkErrors.put(zoneId, 0);
        else
            networkErrors.put(zoneId, networkErrors.get(zoneId) + 1);

    }

    /**
     * Same counting as increaseNetworkError, applied to the data error map.
     */
    public static void increaseDataError(String zoneId) {
        if (dataErrors.get(zoneId) == null)
            dataErrors.put(zoneId, 0);
        else
            dataErrors.put(zoneId, dataErrors.get(zoneId) + 1);

    }

    /**
     * Same counting as the other increase methods, applied to the decryption map.
     */
    public static void increaseDecryptionError(String zoneId) {
        if (decryptionErrors.get(zoneId) == null)
            decryptionErrors.put(zoneId, 0);
        else
            decryptionErrors.put(zoneId, decryptionErrors.get(zoneId) + 1);
    }

    /**
     * Clears the data and network counters only; the decryption counter is reset on its own by
     * resetDecryptionCount.
     */
    public static void resetErrorCount(String zoneId) {
        dataErrors.put(zoneId, 0);
        networkErrors.put(zoneId, 0);
    }

    public static void resetDecryptionCount(String zoneId) {
        decryptionErrors.put(zoneId, 0);
    }

    /**
     * The settings value on a 0 to 255 scale is turned into a two-decimal fraction. For example,
     * 128 gives 0.50. A missing setting or any error gives 0.0.
     */
    private static double getScreenBrightness(Context context) {
        double brightness = 0.0;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), BuildConfig.m(""));
            brightness = Math.round(brightness / 255.0 * 100.0) / 100.0;
        } catch (Exception e) {
        }
        return brightness;
    }

    /**
     * Returns the first non-loopback address found on any interface, in enumeration order. It may
     * be an IPv6 or link-local address, and it is null when there is none or on SocketException.
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            AppLog.printStackTrace("", ex);
        }
        return null;
    }

    /**
     * Sorts the mobile network subtype into three groups, each with its own string. Subtypes not
     * listed, including unknown ones, return an empty string.
     */
    private static String getNetworkType(NetworkInfo networkInfo) {
        String connection = "";

        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:

            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:

            case TelephonyManager.NETWORK_TYPE_IDEN:
                connection = BuildConfig.m("");
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:

            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                connection = ViewWatcher.m("");
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                connection = BuildConfig.m("");
                break;

        }
        return connection;
    }

}
