/*
 * Builds the request body as a JSONObject. putOpt skips null values, so a missing part leaves its
 * key out; with only clientInfo set the result is just that one key.
 */
package com.zenralix.pslocker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad-policy request's body: the app, the device and the mediation networks the app carries.
 */
public final class ReportPayload {
    public AdClientInfo clientInfo;
    public AdDeviceInfo deviceInfo;
    public MediationConfig extraInfo;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("clientInfo", clientInfo == null ? null : clientInfo.toJson(null));
            json.putOpt("deviceInfo", deviceInfo == null ? null : deviceInfo.toJson());
            // Only the two id lists are written; adsSdkInitInfo is not sent.
            if (extraInfo != null) {
                JSONObject extra = new JSONObject();
                extra.putOpt("adMobMediationIds", extraInfo.adMobMediationIds == null ? null : new JSONArray(extraInfo.adMobMediationIds));
                extra.putOpt("virgoMediationIds", extraInfo.virgoMediationIds == null ? null : new JSONArray(extraInfo.virgoMediationIds));
                // put is used here, so extraInfo appears, possibly empty, whenever it is set.
                json.put("extraInfo", extra);
            }
        } catch (Exception e) {
            // A failure is printed and whatever was filled so far is still returned.
            e.printStackTrace();
        }
        return json;
    }
}
