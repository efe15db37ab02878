/*
 * Saves, reloads and clears one stored AdConfig ad policy.
 */
package com.zenralix.pslocker;

public interface PolicyCache {
    AdConfig loadPolicy();

    void savePolicy(AdConfig policy);

    void clearPolicy();
}
