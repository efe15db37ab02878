package com.zenralix.pslocker;

import java.util.ArrayList;
import java.util.List;

/** The ad SDKs' set-up info from the policy ("initAdSdkInfo"; keys in PolicyJson). */
public class ThemeConfig {
    public Basic basic;
    public Style style;
    public Tags tags;
    public UnityAds lock;
    public Meta meta;
    public Extra extra;

    /** adMob */
    public static class Basic {
        public String themeName;
    }

    /** applovin */
    public static class Style {
        public String localeCode;
    }

    /** adColony */
    public static class Tags {
        public String category;
        public final List<String> values = new ArrayList<>();
    }

    /** unityAds */
    public static class UnityAds {
        public String userId;
    }

    /** vungle */
    public static class Meta {
        public String bannerUrl;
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
