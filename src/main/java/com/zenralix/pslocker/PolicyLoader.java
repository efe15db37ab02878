/*
 * Fetches an ad policy, as AdConfig, from the URL given.
 */
package com.zenralix.pslocker;

public interface PolicyLoader {
    AdConfig fetchPolicy(String url);
}
