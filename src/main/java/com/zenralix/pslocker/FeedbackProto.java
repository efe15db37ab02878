package com.zenralix.pslocker;

/**
 * The feedback API's protobuf messages (protobuf-nano), written by hand like ApiProto's.
 */
public final class FeedbackProto {

    public static final class FeedbackRequest extends ApiProto.Message {
        public FeedbackAppInfo appInfo;
        public FeedbackDeviceInfo deviceInfo;
        public String description = "";
        public String contact = "";
        public String type = "";

        public FeedbackRequest() {
            super("appInfo deviceInfo description contact type");
        }
    }

    /** b package, c version name, d version code, e channel, f signature MD5, g installer, h user group. */
    public static final class FeedbackAppInfo extends ApiProto.Message {
        public String b = "";
        public String c = "";
        public int d;
        public String e = "";
        public String f = "";
        public String g = "";
        public int h;

        public FeedbackAppInfo() {
            super("b c d e f g h");
        }
    }

    /**
     * b channel, c device id, d language, e country, f IMEI, g manufacturer, h model,
     * i fingerprint, j SDK level, k serial, l analytics device id.
     */
    public static final class FeedbackDeviceInfo extends ApiProto.Message {
        public String b = "";
        public String c = "";
        public String d = "";
        public String e = "";
        public String f = "";
        public String g = "";
        public String h = "";
        public String i = "";
        public int j;
        public String k = "";
        public String l = "";

        public FeedbackDeviceInfo() {
            super("b c d e f g h i j k l");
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
