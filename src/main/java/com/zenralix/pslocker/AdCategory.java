package com.zenralix.pslocker;

/** What an ad advertises: an app to install or other content. */
public final class AdCategory {
    public static final AdCategory Content = new AdCategory(0, "Content");
    public static final AdCategory AppInstall = new AdCategory(1, "AppInstall");

    /**
     * 0 for Content and 1 for AppInstall. These are the only two instances, so they compare by
     * reference.
     */
    public final int ordinal;
    private final String name;

    private AdCategory(int ordinal, String name) {
        this.ordinal = ordinal;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
