/*
 * Reacts to fresh app installs. onReceive takes the package name from the broadcast, looks up a
 * saved install record for it, reports that record as a business event and deletes the stored
 * entry. It then sends an event_package_added policy event tagged with whether ads are enabled.
 * register creates one process-wide receiver at runtime, but only when the app's manifest does not
 * already declare this receiver.
 */
package com.taltevel.ads.internal.track.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.zenralix.pslocker.AdSdk;
import com.zenralix.pslocker.PreferencesCache;
import com.zenralix.pslocker.AdPolicyManager;
import com.zenralix.pslocker.PolicyEventTracker;
import com.zenralix.pslocker.AdInstallCache;
import com.zenralix.pslocker.AdTrackReporter;
import com.zenralix.pslocker.AdRecordParser;
import com.zenralix.pslocker.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdInstallReceiver extends BroadcastReceiver{
    /**
     * Shared with intentFilter by register: once both are set, later register calls do nothing, so
     * at most one dynamic registration exists while they stay non-null.
     */
    private static AdInstallReceiver instance;
    private static IntentFilter intentFilter;
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logStdout("AdInstallReceiver", "onReceive package add intent");
        // Only ACTION_PACKAGE_ADDED is handled; a null intent, context or action and any other
        // action are ignored.
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && context != null && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            Uri installedSchemeUri = intent.getData();
            String pkgName = "";
            boolean isReplacing = false;
            if (null != installedSchemeUri) {
                // For a data URI such as package:com.example.app the scheme-specific part is the
                // bare package name com.example.app.
                pkgName = installedSchemeUri.getSchemeSpecificPart();
                isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            }
            // EXTRA_REPLACING is true when an installed app is updated, so updates and a missing
            // package name end here without any tracking.
            if(TextUtils.isEmpty(pkgName) || isReplacing){
                return ;
            }
            Map<String, String> params = new HashMap<>();
            params.put("installed_pkg", pkgName);
            JSONObject jsonObject = AdInstallCache.loadInstallRecord(pkgName);
            if (null != jsonObject) {
                // A stored record that fails to parse is skipped, and its stored entry is then
                // left in place.
                AdRecord rawAdRecord = AdRecordParser.parseAdRecord(jsonObject);
                if (null != rawAdRecord) {
                    // track business event
                    AdTrackReporter.trackBusiness(rawAdRecord.getCategory(), rawAdRecord.toHashMap());
                    Logger.logDebug("bs_track", rawAdRecord.getCategory() + ": " + rawAdRecord.toString());

                    // remove installed package record
                    PreferencesCache.getInstance().getPreferences(AdSdk.getContext(), "ad_install_cache").edit()
                            .remove(pkgName).commit();
                }
            }
            // Reached whether or not an install record existed, so every fresh install that passes
            // the checks above yields one event_package_added event.
            boolean adEnabled = AdPolicyManager.getInstance(context).isAdEnabled();
            Logger.logStdout("AdInstallReceiver", "filter enable: " + adEnabled);
            if (adEnabled) {
                params.put("filter", "true");
            } else {
                params.put("filter", "false");
                params.put("installed_pkg", pkgName);
            }
            PolicyEventTracker.getInstance().track("event_package_added", params);

        }
    }
    public static void register(final Context context) {
        // A receiver declared in the manifest already gets this broadcast, so no dynamic
        // registration is made then.
        if (isStaticallyRegistered(context)) {
            Logger.logStdout("AdInstallReceiver", "has static register");
            return;
        }
        if(null == intentFilter || null == instance){
            intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addDataScheme("package");
            instance = new AdInstallReceiver();
            context.registerReceiver(instance, intentFilter);
            Logger.logStdout("AdInstallReceiver", "dynamic register");
        }
    }

    /**
     * Asks the package manager which manifest receivers match ACTION_PACKAGE_ADDED with package
     * data. It returns true only when one has this class name, compared ignoring case, and belongs
     * to the calling app. Any exception yields false, which makes register fall back to dynamic
     * registration.
     */
    private static boolean isStaticallyRegistered(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED);
            Uri data = Uri.parse("package://");
            intent.setData(data);
            List<ResolveInfo> resolves = pm.queryBroadcastReceivers(intent, 0);
            for (ResolveInfo resolve : resolves) {
                if (resolve.activityInfo.name.equalsIgnoreCase(AdInstallReceiver.class.getName())) {
                    if(TextUtils.equals(context.getPackageName(), resolve.activityInfo.packageName)){
                        return true;
                    }
                }
            }

        } catch (Exception ex) {

        }

        return false;
    }
}
