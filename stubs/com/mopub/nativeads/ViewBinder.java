/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.nativeads;

/** Which views of the ad card get the title, text, images and call to action. */
public final class ViewBinder {
    int titleId;
    int textId;
    int iconImageId;
    int mainImageId;
    int callToActionId;

    public void resetTitleId(int id) { titleId = id; }
    public void resetTextId(int id) { textId = id; }
    public void resetIconImageId(int id) { iconImageId = id; }
    public void resetMainImageId(int id) { mainImageId = id; }
    public void resetCallToActionId(int id) { callToActionId = id; }

    public static final class Builder {
        /**
         * layoutId is ignored, unlike the SDK.
         */
        public Builder(int layoutId) {}

        public ViewBinder build() { return new ViewBinder(); }
    }
}
