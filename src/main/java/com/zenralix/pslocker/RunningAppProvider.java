package com.zenralix.pslocker;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * Asks the companion app's provider which of its apps are running.
 */
public final class RunningAppProvider {
    public final ContentResolver resolver;
    public final Uri uri;

    public RunningAppProvider(ContentResolver resolver, Uri uri) {
        this.resolver = resolver;
        this.uri = uri;
    }

    /** Null when the provider is missing or fails. */
    public List<String> getRunningPackages() {
        Bundle result = NotificationClient.call(resolver, uri, "get_running_packages", null);
        return result == null ? null : result.getStringArrayList("extra_packages");
    }
}
