/*
 * Holds the per-network ad SDK set-up values, one nested object per network plus Extra, each left
 * null unless a parser fills it.
 */
package com.zenralix.pslocker;

import java.util.ArrayList;
import java.util.List;

/** The ad SDKs' set-up info from the policy ("initAdSdkInfo"; keys in PolicyJson). */
public class AdsSdkInitInfo {
    public AdMob adMob;
    public AppLovin appLovin;
    public AdColony adColony;
    public UnityAds unityAds;
    public Vungle vungle;
    public Extra extra;

    /** adMob */
    public static class AdMob {
        public String appId;
    }

    /** applovin */
    public static class AppLovin {
        public String appId;
    }

    /** adColony */
    public static class AdColony {
        public String appId;
        /**
         * Created empty and final, so it is never null and callers add zone ids to it rather than
         * replacing it.
         */
        public final List<String> zoneIds = new ArrayList<>();
    }

    /** unityAds */
    public static class UnityAds {
        public String appId;
    }

    /** vungle */
    public static class Vungle {
        public String appId;
    }

    /** facebook */
    public static class Extra {
        public String title;
        public String subtitle;
        public String iconUrl;
        public String color;
        public int type;
    }
}
