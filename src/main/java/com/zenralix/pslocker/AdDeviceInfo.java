/*
 * Carries the device's attributes as public fields that callers fill in, and turns them into a
 * JSONObject keyed by the field names when toJson is called.
 */
package com.zenralix.pslocker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device as the ad SDK's requests describe it (see RequestInfoFactory.createDeviceInfo).
 */
public final class AdDeviceInfo {
    /**
     * String fields may stay null; toJson then omits their keys instead of writing a JSON null.
     */
    public String androidAdId;
    public String androidId;
    public String clientIP;
    public String configLanguage;
    public String netCarrier;
    public String networkCountry;
    public int networkType;
    public String deviceCountry;
    public String fingerprint;
    public double latitude;
    public double longitude;
    public String userAgent;
    public String localLanguage;
    public String mac;
    public String model;
    public String osVersion;
    public String product;
    public int resolutionHeight;
    public int resolutionWidth;
    public int sdkInt;
    public String timezoneId;
    public int timezoneOffset;
    public String vendor;
    /**
     * Kept as an int, so it is written as a number rather than a JSON boolean.
     */
    public int isRTL;

    /** The fields under their own names; null strings are left out. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("androidAdId", androidAdId);
        json.putOpt("androidId", androidId);
        json.putOpt("clientIP", clientIP);
        json.putOpt("configLanguage", configLanguage);
        json.putOpt("netCarrier", netCarrier);
        json.putOpt("networkCountry", networkCountry);
        // Primitive fields are always written with put, so unset values still appear, e.g.
        // networkType 0 gives "networkType":0.
        json.put("networkType", networkType);
        json.putOpt("deviceCountry", deviceCountry);
        json.putOpt("fingerprint", fingerprint);
        // JSONObject.put rejects NaN and infinite doubles with a JSONException, which toJson
        // passes on to its caller.
        json.put("latitude", latitude);
        json.put("longitude", longitude);
        json.putOpt("userAgent", userAgent);
        json.putOpt("localLanguage", localLanguage);
        json.putOpt("mac", mac);
        json.putOpt("model", model);
        json.putOpt("osVersion", osVersion);
        json.putOpt("product", product);
        json.put("resolutionHeight", resolutionHeight);
        json.put("resolutionWidth", resolutionWidth);
        json.put("sdkInt", sdkInt);
        json.putOpt("timezoneId", timezoneId);
        json.put("timezoneOffset", timezoneOffset);
        json.putOpt("vendor", vendor);
        json.put("isRTL", isRTL);
        return json;
    }
}
