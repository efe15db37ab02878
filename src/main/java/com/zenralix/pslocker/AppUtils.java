package com.zenralix.pslocker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * App and device facts the ad SDK sends with its requests. Lookups that fail answer null, 0 or
 * false; the members shared with DeviceCapability are its own.
 */
public final class AppUtils {

    /**
     * Same value as getUserDimen; both read DeviceCapability's user group.
     */
    public static int getUserGroupId(Context context) {
        return DeviceCapability.getUserGroupId(context);
    }

    /** The user dimension the analytics events carry: the user group. */
    public static int getUserDimen(Context context) {
        return DeviceCapability.getUserGroupId(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // null when the lookup fails; versionName itself may also be null.
        return info == null ? null : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getFileMd5(PackageInfo packageInfo) {
        return DeviceCapability.getFileMd5(packageInfo);
    }

    public static String getSignatureMd5(Context context) {
        return DeviceCapability.getSignatureMd5(context);
    }

    /**
     * The advertising id comes from Google Play services, which this build does not carry: there
     * is none to send.
     */
    public static String getAndroidAdId(Context context) {
        return "";
    }

    public static String getAndroidId(Context context) {
        return DeviceCapability.getAndroidId(context);
    }

    /** The first IPv4 address of an interface that is up and not loopback, or "". */
    public static String getClientIp() {
        try {
            // Interfaces are taken in enumeration order, and the first match wins. A null
            // interface list throws inside the try and gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Any failure, such as a SocketException, ends here with "".
        return "";
    }

    /** The last known (latitude, longitude) from the network or GPS provider, or null. */
    public static Pair<Double, Double> getLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The network provider is asked before GPS, so its fix wins even when GPS has a newer
            // one. A SecurityException without permission is caught and gives null.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return Pair.create(location.getLatitude(), location.getLongitude());
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getUserAgent(Context context) {
        String agent = System.getProperty("http.agent");
        // Empty rather than null when the property is unset.
        return agent == null ? "" : agent;
    }

    public static String getMacAddress(String interfaceName) {
        return DeviceCapability.getMacAddress(interfaceName);
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** Test builds are published under the channel "test". */
    public static boolean isTestChannel(String channel) {
        // Case is ignored, and a null channel gives false.
        return "test".equalsIgnoreCase(channel);
    }

    public static boolean isPkgInstalled(Context context, String packageName) {
        // A null or empty name gives false without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dpToPx(Context context, int dp) {
        return DeviceCapability.dpToPx(context, dp);
    }
}
