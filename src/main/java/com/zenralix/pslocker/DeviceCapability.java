package com.zenralix.pslocker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;

/**
 * Device facts (ids, memory, network, screen) and dp/px conversions. Lookups that the platform
 * refuses (permissions, missing hardware) answer null, 0 or false instead of throwing.
 */
public final class DeviceCapability {

    /** The app's distribution channel, the one the app identity carries. */
    public static String getChannel(Context context) {
        return CachedAppInfoProvider.getInstance().getCachedInfo().channel;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission; a refusal throws, and that answers
            // null.
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /** The hardware address of the named interface as "aa:bb:cc:dd:ee:ff", or null. */
    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(interfaceName);
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Masking with 0xff turns negative bytes into 00..ff, so every part is exactly two
                // hex digits.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Total RAM in bytes from /proc/meminfo, or 0 when it cannot be read. */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // The line reads like "MemTotal: 3891234 kB"; the digits 3891234 are
                    // kibibytes, times 1024 gives bytes.
                    return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024L;
                }
            }
        } catch (Exception ignored) {
        }
        return 0L;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Connected here means the active network has a connection, not that any server is
        // reachable.
        return info != null && info.isConnected();
    }

    /** A stable bucket 0..99 for this device, taken from its Android id. */
    public static int getUserGroupId(Context context) {
        String id = getAndroidId(context);
        // The remainder lies in -99..99 before abs, so even an Integer.MIN_VALUE hash gives 0..99;
        // hash -1234 gives 34.
        return id == null ? 0 : Math.abs(id.hashCode() % 100);
    }

    /** The MD5 of the installed APK file, or null. */
    public static String getFileMd5(PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo == null || packageInfo.applicationInfo.sourceDir == null) {
            return null;
        }
        return Md5Utils.md5(new File(packageInfo.applicationInfo.sourceDir));
    }

    /** The MD5 of the app's first signing certificate, or null. */
    public static String getSignatureMd5(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first certificate is hashed; a package listing none answers null.
            return info.signatures == null || info.signatures.length == 0 ? null : Md5Utils.md5(info.signatures[0].toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to nearest: 10 dp at density 2.625 is 26.25, so 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        // The reverse rounds too, so a round trip can be off by one: 26 px at 2.625 gives 10 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** A dp value in pixels. */
    public static int toPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /** A pixel value as a dp dimension. */
    public static int toDimension(Context context, int px) {
        return pxToDp(context, px);
    }

    public static int getDimenPixels(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getScreenWidth() {
        // System resources need no context, which is why these take none.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
