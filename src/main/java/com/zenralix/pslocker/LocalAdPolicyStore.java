/*
 * Keeps the current ad policy as JSON under the "ad_policy_json" key of PolicyStore. Loading falls
 * back to the bundled asset ad_policy_default.json when the stored text fails to parse or holds no
 * placements. That default is then saved, so the next load reads it from the store.
 */
package com.zenralix.pslocker;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class LocalAdPolicyStore implements PolicyCache {
    private Context context;

    public LocalAdPolicyStore(Context cxt) {
        context = cxt;
    }

    /**
     * A parse exception also wipes the stored text, and a stored policy whose placements list is
     * null or empty counts as missing. Returns null if the default asset cannot be read either.
     */
    @Override
    public final AdConfig loadPolicy() {
        AdConfig config = null;
        try {
            config = PolicyJson.parsePolicy(PolicyStore.getInstance(context).getString("ad_policy_json", ""));
        } catch (Exception e) {
            clearPolicy();
            Logger.logDebug("AdPolicy", "load default policy");
        }

        if (config == null || config.placements == null || config.placements.size() <= 0) {
            config = loadDefaultPolicy();
        }

        return config;
    }

    @Override
    public final void savePolicy(AdConfig policy) {
        try {
            String json = PolicyJson.toJson(policy);
            Logger.logDebug("AdPolicy", "setPolicy : " + json);
            PolicyStore.getInstance(context).putString("ad_policy_json", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void clearPolicy() {
        PolicyStore.getInstance(context).putString("ad_policy_json", "");
    }

    private AdConfig loadDefaultPolicy() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            InputStream inputStream = context.getAssets().open("ad_policy_default.json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Dropping line breaks keeps the JSON valid, since a JSON string cannot hold a raw
                // newline.
                stringBuilder.append(line);
            }
            bufferedReader.close();

            AdConfig config = PolicyJson.parsePolicy(stringBuilder.toString());
            // Unlike a fetched policy, the default gets no expiry computed from ttl; it is stored
            // with expireTime 0.
            config.expireTime = 0L;
            savePolicy(config);
            return config;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
