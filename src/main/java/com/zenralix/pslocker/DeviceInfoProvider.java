/*
 * Collects a one-time snapshot of device and locale details and keeps it for the life of the
 * singleton. The details cover the telephony operator, country and network type, identifiers from
 * DeviceCapability, Build fields, language and time zone. The first getCachedInfo call must run
 * off the main thread, because it throws there while nothing is cached. Later calls return the
 * same object from any thread, and getChannel can refill an empty channel in place.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenralix.parallel.screenlock.App;

import java.util.Calendar;
import java.util.Locale;

public class DeviceInfoProvider {
    private static DeviceInfoProvider instance;
    private DeviceInfo cachedInfo;

    private DeviceInfoProvider() {
    }

    public static DeviceInfoProvider getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoProvider.class) {
                if (instance == null) {
                    instance = new DeviceInfoProvider();
                }
            }
        }
        return instance;
    }

    /**
     * The main-thread check is reached only while cachedInfo is null, so once the snapshot exists,
     * callers on the UI thread get it without an exception.
     */
    public final synchronized DeviceInfo getCachedInfo() {
        if (cachedInfo == null) {
            Context context = App.getInstance();
            if ((Looper.myLooper() == Looper.getMainLooper())) {
                throw new RuntimeException("buildCachedInfo must be run on a non-ui thread");
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            DeviceInfo info = new DeviceInfo();
            info.channel = nullToEmpty(DeviceCapability.getChannel(context));
            info.imei = nullToEmpty(DeviceCapability.getImei(context));
            // Without a telephony service, operatorName stays null and networkType stays 0; only
            // countryIso is set to "".
            if (telephonyManager != null) {
                info.operatorName = nullToEmpty(telephonyManager.getNetworkOperatorName());
                info.countryIso = nullToEmpty(telephonyManager.getNetworkCountryIso());
                info.networkType = telephonyManager.getNetworkType();
            } else {
                info.countryIso = "";
            }
            info.deviceId = nullToEmpty(DeviceCapability.getDeviceId(context));
            info.fingerprint = Build.FINGERPRINT;
            info.serialNumber = "";
            info.language = nullToEmpty(Locale.getDefault().getLanguage());
            info.macAddress =  nullToEmpty(DeviceCapability.getMacAddress("wlan0"));
            info.model = Build.MODEL;
            info.osRelease = Build.VERSION.RELEASE;
            info.product = Build.PRODUCT;
            info.sdkInt = Build.VERSION.SDK_INT;
            info.manufacturer = Build.MANUFACTURER;
            info.timeZoneId = nullToEmpty(Calendar.getInstance().getTimeZone().getID());
            // The raw offset is in milliseconds from UTC without daylight saving; for example, a
            // UTC+1 zone gives 3600000.
            info.rawOffset = Calendar.getInstance().getTimeZone().getRawOffset();
            cachedInfo = info;
        }
        return cachedInfo;
    }

    /**
     * With force false, the cached channel is returned even if it is ""; with force true, an empty
     * channel is queried again and stored.
     */
    public final String getChannel(boolean force) {
        String channel = getCachedInfo().channel;
        boolean reload = TextUtils.isEmpty(channel) || TextUtils.equals(channel, "");
        if (reload && force) {
            channel = nullToEmpty(DeviceCapability.getChannel(App.getInstance()));
            // getCachedInfo returns the shared cached object, so this assignment updates the
            // snapshot for every later caller.
            getCachedInfo().channel = channel;
        }
        return channel;
    }

    private static String nullToEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * Fields without public are readable only within this package.
     */
    public final class DeviceInfo {
        String channel;
        public String imei;
        public String deviceId;
        public String fingerprint;
        public String serialNumber;
        public String language;
        public String macAddress;
        public String model;
        public String operatorName;
        public String countryIso;
        public int networkType;
        String osRelease;
        public String product;
        public int sdkInt;
        public String manufacturer;
        String timeZoneId;
        int rawOffset;

        private DeviceInfo() {
        }
    }
}
