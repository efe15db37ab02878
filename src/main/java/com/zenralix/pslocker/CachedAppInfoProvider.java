/*
 * Builds a snapshot of this app's identity once and caches it behind a double-checked singleton.
 * The snapshot holds fixed channel, package and version values plus the APK file MD5, the signing
 * MD5, the installer package and the user group id. getCachedInfo rebuilds the snapshot when none
 * exists or the dirty flag is set, and then clears the flag. Strings from the helpers are stored
 * with null or empty mapped to "".
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenralix.parallel.screenlock.App;

public class CachedAppInfoProvider {
    private static CachedAppInfoProvider instance;
    private CachedInfo cachedInfo;
    private boolean dirty = false;

    private CachedAppInfoProvider() {
    }

    public static CachedAppInfoProvider getInstance() {
        if (instance == null) {
            synchronized (CachedAppInfoProvider.class) {
                if (instance == null) {
                    instance = new CachedAppInfoProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, so concurrent first callers trigger a single build, which runs against the App
     * instance as context.
     */
    public final synchronized CachedInfo getCachedInfo() {
        if (cachedInfo == null || dirty) {
            cachedInfo = buildCachedInfo(App.getInstance());
            dirty = false;
        }

        return cachedInfo;
    }

    private CachedInfo buildCachedInfo(Context context) {
        CachedInfo info = new CachedInfo();
        info.userGroupId = DeviceCapability.getUserGroupId(context);
        info.channel = "B1";
        info.pkgName = "com.zenralix.pslocker";
        info.versionCode = 4;
        info.versionName = "1.0.3059";
        PackageManager pm = context.getPackageManager();
        // If the package lookup or hashing throws, fileMD5 stays null instead of "", because
        // nullToEmpty only runs on success.
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            info.fileMD5 = nullToEmpty(DeviceCapability.getFileMd5(pkgInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.signatureMD5 = nullToEmpty(DeviceCapability.getSignatureMd5(App.getInstance()));
        info.installerPackageName = nullToEmpty(pm.getInstallerPackageName("com.zenralix.pslocker"));
        info.debug = false;
        return info;
    }

    /**
     * Maps both null and "" to "", so every value passed through it is non-null.
     */
    private static String nullToEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * Inner class whose private constructor lets only the provider create instances; debug is
     * package-private while the other fields are public.
     */
    public final class CachedInfo {
        public String channel;
        public String fileMD5;
        public String pkgName;
        public String signatureMD5;
        public int versionCode;
        public String versionName;
        public String installerPackageName;
        public int userGroupId;
        boolean debug;

        private CachedInfo() {
        }

        @Override
        public String toString() {
            return "CachedInfo{" +
                    ", channel='" + channel + '\'' +
                    ", fileMD5='" + fileMD5 + '\'' +
                    ", pkgName='" + pkgName + '\'' +
                    ", signatureMD5='" + signatureMD5 + '\'' +
                    ", versionCode=" + versionCode +
                    ", versionName='" + versionName + '\'' +
                    ", installerPackageName=" + installerPackageName +
                    ", userGroupId=" + userGroupId +
                    ", debug=" + debug +
                    '}';
        }
    }
}
