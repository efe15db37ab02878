/*
 * Holds one process-wide ad policy and answers queries about it, refreshing the policy in the
 * background when it is absent or expired. getPolicy first falls back to the persisted copy in the
 * cache. If the result is still null or expired, it schedules loadPolicy on the worker pool and
 * returns at once with whatever policy is current, possibly null. loadPolicy fetches from a URL
 * chosen by CloudUrlPicker and rejects results without ad sources. It then decodes the app map
 * keys, installs the policy, saves it and reports it. The policy sits in a static field shared by
 * every caller, and updatePolicy notifies PolicyListeners only when a different object is
 * installed.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdPolicyManager {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static AdPolicyManager instance;
    public Set<PolicyListener> listeners;
    private Set<Object> pendingListeners;
    private PolicyLoader policyLoader;
    /**
     * Starts true and is never changed here; isAdEnabled combines it with the policy's own flag.
     */
    private boolean adsEnabled;
    /**
     * Set and cleared by the scheduled task while it holds the class lock; getPolicy reads it only
     * to skip scheduling a second task.
     */
    boolean loadingPolicy;
    /**
     * Starts false and is never changed here, so needsInit returns false whenever the extra info
     * is complete.
     */
    private boolean fallbackFlag;
    public PolicyCache cache;
    /**
     * Static, so it is shared by every instance and every caller; it is written only through
     * updatePolicy.
     */
    static AdConfig policy;

    private AdPolicyManager(Context context) {
        pendingListeners = Collections.synchronizedSet(new HashSet<>());
        listeners = Collections.synchronizedSet(new HashSet<>());
        loadingPolicy = false;
        adsEnabled = true;
        fallbackFlag = false;
        this.policyLoader = new AdPolicyProvider(context);
        this.cache = new LocalAdPolicyStore(context);
    }

    /**
     * The context passed on the first call is the one the provider and the store receive; contexts
     * passed later are ignored.
     */
    public static AdPolicyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdPolicyManager.class) {
                if (instance == null) {
                    instance = new AdPolicyManager(context);
                }
            }
        }
        return instance;
    }

    final void loadPolicy() {
        try {

            // Takes the same class lock as the task scheduled in getPolicy, so fetching, decoding,
            // installing and saving happen as one step relative to other loads.
            synchronized (AdPolicyManager.class) {

                Logger.logDebug("AdPolicy", "loadPolicySync");
                String url = CloudUrlPicker.pickUrl("affGetPolicy");
                Logger.logDebug("AdPolicy", "get policy url from cc .policyUrl :" + url);
                AdConfig policy = policyLoader.fetchPolicy(url);
                // A null result, or one with no ad sources, leaves the current policy and the
                // cache untouched.
                if (policy == null || !policy.hasAdSources()) {
                    Logger.logDebug("AdPolicy", "load policy failed.");
                    notifyPendingFailure();
                } else {
                    // Keys are decoded before the policy is installed and saved, so listeners and
                    // the stored copy both see the decoded form.
                    decodeRuMap(policy, policy.appMap);
                    updatePolicy(policy);
                    cache.savePolicy(policy);
                    notifyPendingSuccess(policy);
                }
            }
        } catch (Exception err) {
            // An exception from URL picking, fetching, decoding or saving is handled the same way
            // as a rejected policy.
            notifyPendingFailure();
        }
    }

    public final AdConfig getPolicy() {
        Logger.logDebug("AdPolicy", "getPolicy");
        // The cache is read only while nothing is in memory; a null result from it changes
        // nothing.
        if (policy == null) {
            Logger.logDebug("AdPolicy", "getPolicy from cache");
            updatePolicy(cache.loadPolicy());
        }
        // The refresh runs on a worker thread, so this call still returns the stale or null policy
        // it already holds.
        if (policy == null || policy.isExpired()) {

            Logger.logDebug("AdPolicy", "getPolicy isLoadingPolicy : " + loadingPolicy);
            if (!loadingPolicy) {
                ExecutorManager.getWorkerPool().execute(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (AdPolicyManager.class) {
                            loadingPolicy = true;
                            Logger.logDebug("AdPolicy", "loadPolicySync isLoadingPolicy : " + loadingPolicy);

                            // Checked again under the lock, because an earlier task may have
                            // installed a fresh policy while this one waited.
                            if (AdPolicyManager.policy == null || policy.isExpired()) {
                                Logger.logDebug("AdPolicy", "policy is expired. loadPolicyAsync");
                                loadPolicy();
                            }
                            loadingPolicy = false;
                        }
                        Logger.logDebug("AdPolicy", "loadPolicySync isLoadingPolicy : " + loadingPolicy);
                    }
                });
            }
        }
        return policy;
    }

    public final boolean isAdEnabled() {
        AdConfig policy = this.getPolicy();
        // Without a policy only the local flag counts; with one, both flags must be true.
        return policy != null ? policy.enabled && this.adsEnabled : this.adsEnabled;
    }

    /**
     * Linear search in which the first placement with a matching pageId wins. When nothing
     * matches, -1 gets the default placement and any other id gets one built for that id.
     */
    public final PlacementPolicy getPage(int pageId) {
        AdConfig policy = this.getPolicy();
        if (policy != null) {
            List pages = policy.placements;
            if (pages != null && pages.size() > 0) {
                Iterator iterator = pages.iterator();

                while (iterator.hasNext()) {
                    PlacementPolicy page = (PlacementPolicy) iterator.next();
                    if (page.pageId == pageId) {
                        return page;
                    }
                }
            }
        }

        return pageId == -1 ? PlacementPolicy.getDefault() : PlacementPolicy.forPlacement(pageId);
    }

    // 获取动态策略id
    public final int getPolicyId() {
        AdConfig policy = this.getPolicy();
        // -1 when no policy is available, even from the cache.
        return policy != null ? policy.policyId : -1;
    }

    public final String getAdmobAppId() {
        AdConfig policy = this.getPolicy();
        AdsSdkInitInfo adsSdkInfo = policy != null ? policy.adsSdkInitInfo : null;
        // Stays the empty string when the policy or its AdMob info is absent.
        String appId = "";

        if (adsSdkInfo != null) {
            if (adsSdkInfo.adMob != null) {
                Logger.logDebug("ad_sdk", "Admob appId : " + adsSdkInfo.adMob.appId);
                appId = adsSdkInfo.adMob.appId;
            }
        }
        return appId;
    }

    // Keys arrive as comma-separated character codes offset by 102.
    private static void decodeRuMap(AdConfig config, Map<String, AppInfo> map) {
        try {
            if (config != null && map != null && map.size() > 0) {
                LinkedHashMap<String, AppInfo> appMap = new LinkedHashMap<>();

                for (String key : map.keySet()) {
                    String[] codes = key.split(",");
                    StringBuilder sb = new StringBuilder();
                    int count = codes.length;

                    for (int index = 0; index < count; ++index) {
                        String code = codes[index];
                        sb.append((char) (Integer.parseInt(code) - 102));
                    }
                    appMap.put(sb.toString(), map.get(key));
                }
                config.appMap = appMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when there is no policy, 60 when a policy exists but has no entry for the page,
     * and the stored value otherwise.
     */
    public final int getCacheTtl(int pageId) {
        int cacheTime = 0;
        AdConfig config = getPolicy();
        if (config != null) {
            cacheTime = 60;
            if (config.cacheTtl != null) {
                Integer ttl = config.cacheTtl.get(pageId);
                if (ttl != null) {
                    cacheTime = ttl;
                }
            }
        }
        return cacheTime;
    }

    public final boolean needsInit() {
        AdConfig policy = getPolicy();
        AdsSdkInitInfo adsSdkInitInfo = policy != null ? policy.adsSdkInitInfo : null;
        AdsSdkInitInfo.Extra info = adsSdkInitInfo != null ? adsSdkInitInfo.extra : null;
        // Valid only when title, iconUrl and color are all non-empty; in every other case the
        // method returns true.
        boolean isValid = info != null && !TextUtils.isEmpty(info.title) && !TextUtils.isEmpty(info.iconUrl) && !TextUtils.isEmpty(info.color);
        return isValid ? this.fallbackFlag : true;
    }

    private void updatePolicy(AdConfig policy) {
        Logger.logDebug("AdPolicy", "update policy");

        // The comparison is by reference: installing the same object again sends no notification,
        // while a different object with equal contents does.
        if (AdPolicyManager.policy != policy) {
            AdPolicyManager.policy = policy;
            notifyListeners(policy);
        }
    }

    /**
     * Works on a copy of the set, so a listener may add or remove itself during its callback
     * without disturbing the loop.
     */
    private synchronized void notifyListeners(AdConfig policy) {
        if (listeners != null && listeners.size() > 0) {
            List listeners = new ArrayList();
            listeners.addAll(this.listeners);
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                PolicyListener listener = (PolicyListener) iterator.next();
                listener.onPolicyChanged(policy);
            }
        }
    }

    private void notifyPendingSuccess(AdConfig policy) {
        if (pendingListeners != null && pendingListeners.size() > 0) {
            List listeners = new ArrayList();
            listeners.addAll(pendingListeners);
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                Object listener = iterator.next();
            }
        }
    }

    private void notifyPendingFailure() {
        if (pendingListeners != null && pendingListeners.size() > 0) {
            List listeners = new ArrayList();
            listeners.addAll(pendingListeners);
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                Object listener = iterator.next();
            }
        }
    }

    /**
     * Called on whichever thread installs the policy, which may be a getPolicy caller or a worker
     * thread. The argument is never null, because a change from a null policy always installs a
     * non-null one and loadPolicy installs only checked policies.
     */
    public interface PolicyListener {
        void onPolicyChanged(AdConfig policy);
    }
}
