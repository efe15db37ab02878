/*
 * Defines the feedback call's request and reply as ApiProto.Message subclasses. A FeedbackRequest
 * nests one app block and one device block beside three text fields, and the reply holds a single
 * status int. Each constructor hands the base class the names of its fields, space-separated.
 */
package com.zenralix.pslocker;

/**
 * The feedback API's protobuf messages (protobuf-nano), written by hand like ApiProto's.
 */
public final class FeedbackProto {

    public static final class FeedbackRequest extends ApiProto.Message {
        /**
         * appInfo and deviceInfo have no initializer, so they stay null until the caller assigns
         * them, while every string field starts as an empty string.
         */
        public FeedbackAppInfo appInfo;
        public FeedbackDeviceInfo deviceInfo;
        public String description = "";
        public String contact = "";
        public String type = "";

        public FeedbackRequest() {
            // The names are listed in declaration order and spelled as the fields are, so a new
            // field needs adding both above and here.
            super("appInfo deviceInfo description contact type");
        }
    }

    /** The app, as CachedAppInfoProvider reports it. */
    public static final class FeedbackAppInfo extends ApiProto.Message {
        public String packageName = "";
        public String versionName = "";
        /**
         * Number fields such as versionCode and userGroupId start at 0 until the caller fills
         * them.
         */
        public int versionCode;
        public String channel = "";
        public String signatureMd5 = "";
        public String installerPackageName = "";
        public int userGroupId;

        public FeedbackAppInfo() {
            // Same pattern: one name per declared field, in declaration order.
            super("packageName versionName versionCode channel signatureMd5 installerPackageName userGroupId");
        }
    }

    /** The device, as DeviceInfoProvider reports it; analyticsDeviceId is the analytics service's id. */
    public static final class FeedbackDeviceInfo extends ApiProto.Message {
        public String channel = "";
        public String deviceId = "";
        public String language = "";
        public String countryIso = "";
        public String imei = "";
        public String manufacturer = "";
        public String model = "";
        public String fingerprint = "";
        public int sdkInt;
        public String serialNumber = "";
        public String analyticsDeviceId = "";

        public FeedbackDeviceInfo() {
            // All eleven device fields are named here, matching the declarations above one for
            // one.
            super("channel deviceId language countryIso imei manufacturer model fingerprint sdkInt serialNumber analyticsDeviceId");
        }
    }

    /** status 1 is success. */
    public static final class FeedbackResult extends ApiProto.Message {
        public int status;

        public FeedbackResult() {
            super("status");
        }
    }
}
