/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.mobileads;

public enum MoPubErrorCode { NO_FILL, ADAPTER_NOT_FOUND, INTERNAL_ERROR, MISSING_AD_UNIT_ID }
