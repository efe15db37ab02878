package com.zenralix.pslocker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's identity as the ad SDK's requests carry it (see RequestInfoFactory.createRequestInfo).
 */
public final class AdClientInfo {
    public int userGroupId;
    public String pkgName;
    public String channel;
    public int versionCode;
    public String versionName;
    public String adSdkVersion;
    public boolean isAdSDK;
    public String fileMD5;
    public String signatureMD5;
    public String installerPackageName;

    /** The fields under their own names; extra, when a JSONObject, is added as "extra". */
    public JSONObject toJson(Object extra) throws JSONException {
        JSONObject json = new JSONObject();
        // Numbers and the boolean are always written, zero and false included. putOpt leaves out
        // null strings.
        json.put("userGroupId", userGroupId);
        json.putOpt("pkgName", pkgName);
        json.putOpt("channel", channel);
        json.put("versionCode", versionCode);
        json.putOpt("versionName", versionName);
        json.putOpt("adSdkVersion", adSdkVersion);
        json.put("isAdSDK", isAdSDK);
        json.putOpt("fileMD5", fileMD5);
        json.putOpt("signatureMD5", signatureMD5);
        json.putOpt("installerPackageName", installerPackageName);
        // putOpt adds extra whenever it is not null, whatever its type.
        json.putOpt("extra", extra);
        return json;
    }
}
