package com.zenralix.pslocker;

import com.zenralix.parallel.screenlock.App;

/**
 * The ad SDK's way to the signed API directory: the URL listed under an API name, or "" when the
 * directory can't be had or doesn't verify. Blocks, so callers run it off the main thread.
 */
public final class CloudUrlPicker {
    public static String pickUrl(String apiName) {
        // Uses the application instance, so callers need no context of their own.
        return ApiClient.pickApiUrl(App.getInstance(), apiName);
    }
}
