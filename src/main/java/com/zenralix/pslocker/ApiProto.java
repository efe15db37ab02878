/*
 * Defines the API directory's protobuf messages on one reflective base class. Each subclass passes
 * its public field names as a space-separated string, and a name's position gives its field
 * number, position plus one. computeSerializedSize and writeTo walk that list and read values by
 * reflection, while mergeFrom maps each incoming tag back to a name and sets the field. ApiRequest
 * nests AppInfo and RequestInfo, and ApiResponse's payload decodes as an ApiGroupList of groups
 * holding name and url entries.
 */
package com.zenralix.pslocker;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * The API directory's protobuf messages (protobuf-nano), written by hand: field k of a message's
 * field list has field number k + 1.
 */
public final class ApiProto {

    /**
     * Serializes the fields named in the constructor: String, int, byte[], message and repeated
     * message fields; default values are not written, unknown fields are skipped.
     */
    public abstract static class Message extends MessageNano {
        /**
         * The order of these names is the wire format, so reordering or inserting a name changes
         * every later field's number.
         */
        private final String[] names;

        protected Message(String fieldNames) {
            // Names must be split by single spaces, since an empty name fails as an
            // IllegalStateException the first time it is looked up.
            names = fieldNames.split(" ");
        }

        private Field field(int index) {
            try {
                // getField finds only public fields, so every listed field has to be public.
                return getClass().getField(names[index]);
            } catch (NoSuchFieldException e) {
                throw new IllegalStateException(e);
            }
        }

        private Object value(int index) {
            try {
                return field(index).get(this);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Must take exactly the same branches as writeTo, since MessageNano uses this size for the
         * bytes writeTo produces.
         */
        @Override
        protected int computeSerializedSize() {
            int size = 0;
            for (int i = 0; i < names.length; i++) {
                Object v = value(i);
                int number = i + 1;
                // Default values (empty string, zero, empty bytes, null) add nothing, so they are
                // not written and read back as the field's initial value.
                if (v instanceof String && !((String) v).isEmpty()) {
                    size += CodedOutputByteBufferNano.computeStringSize(number, (String) v);
                } else if (v instanceof Integer && (Integer) v != 0) {
                    // An int field arrives boxed as Integer; e.g. versionCode 5 as field 2 costs
                    // one tag byte plus one value byte, 2 bytes.
                    size += CodedOutputByteBufferNano.computeInt32Size(number, (Integer) v);
                } else if (v instanceof byte[] && ((byte[]) v).length > 0) {
                    size += CodedOutputByteBufferNano.computeBytesSize(number, (byte[]) v);
                } else if (v instanceof MessageNano) {
                    size += CodedOutputByteBufferNano.computeMessageSize(number, (MessageNano) v);
                } else if (v instanceof MessageNano[]) {
                    for (MessageNano m : (MessageNano[]) v) {
                        size += CodedOutputByteBufferNano.computeMessageSize(number, m);
                    }
                }
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields go out in list order, which is ascending field number.
            for (int i = 0; i < names.length; i++) {
                Object v = value(i);
                int number = i + 1;
                if (v instanceof String && !((String) v).isEmpty()) {
                    output.writeString(number, (String) v);
                } else if (v instanceof Integer && (Integer) v != 0) {
                    output.writeInt32(number, (Integer) v);
                } else if (v instanceof byte[] && ((byte[]) v).length > 0) {
                    output.writeBytes(number, (byte[]) v);
                } else if (v instanceof MessageNano) {
                    output.writeMessage(number, (MessageNano) v);
                } else if (v instanceof MessageNano[]) {
                    for (MessageNano m : (MessageNano[]) v) {
                        output.writeMessage(number, m);
                    }
                }
            }
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            try {
                // readTag returns 0 at the end of input, which ends the loop.
                for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                    // The tag's low three bits are the wire type and the rest the field number,
                    // e.g. tag 18 is field 2, index 1 (payload in ApiResponse); the wire type is
                    // not checked for known fields.
                    int index = (tag >>> 3) - 1;
                    if (index < 0 || index >= names.length) {
                        // skipField returns false on an end-group tag, which stops parsing this
                        // message.
                        if (!input.skipField(tag)) {
                            break;
                        }
                        continue;
                    }
                    Field f = field(index);
                    Class<?> type = f.getType();
                    if (type == String.class) {
                        f.set(this, input.readString());
                    } else if (type == int.class) {
                        f.setInt(this, input.readInt32());
                    } else if (type == byte[].class) {
                        f.set(this, input.readBytes());
                    } else if (type.isArray()) {
                        // Each repeated element copies the array into one a slot longer, so
                        // elements keep their arrival order.
                        Object old = f.get(this);
                        int n = old == null ? 0 : Array.getLength(old);
                        Object grown = Array.newInstance(type.getComponentType(), n + 1);
                        if (n > 0) {
                            System.arraycopy(old, 0, grown, 0, n);
                        }
                        // The element class needs a public no-argument constructor, which every
                        // message here has.
                        MessageNano m = (MessageNano) type.getComponentType().getDeclaredConstructor().newInstance();
                        input.readMessage(m);
                        Array.set(grown, n, m);
                        f.set(this, grown);
                    } else {
                        // A singular message that occurs again is merged into the existing
                        // instance rather than replacing it.
                        MessageNano m = (MessageNano) f.get(this);
                        if (m == null) {
                            m = (MessageNano) type.getDeclaredConstructor().newInstance();
                            f.set(this, m);
                        }
                        input.readMessage(m);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // Reflection failures become unchecked exceptions rather than IOException, so
                // callers catching only IOException will not see them.
                throw new IllegalStateException(e);
            }
            return this;
        }
    }

    public static final class ApiRequest extends Message {
        public AppInfo appInfo;
        public RequestInfo requestInfo;

        public ApiRequest() {
            // appInfo is field 1 and requestInfo field 2.
            super("appInfo requestInfo");
        }
    }

    /** The app, as CachedAppInfoProvider reports it; apkMd5 is the MD5 of the APK file. */
    public static final class AppInfo extends Message {
        public String packageName = "";
        public int versionCode;
        public String versionName = "";
        public String channel = "";
        public String signatureMd5 = "";
        public String apkMd5 = "";

        public AppInfo() {
            // Fields 1 to 6 in this order, e.g. apkMd5 is field 6.
            super("packageName versionCode versionName channel signatureMd5 apkMd5");
        }
    }

    /** The device, as DeviceInfoProvider reports it. */
    public static final class RequestInfo extends Message {
        public String channel = "";
        public String deviceId = "";
        public String language = "";
        public String countryIso = "";
        public String imei = "";
        public String operatorName = "";
        public int networkType;
        public String manufacturer = "";
        public String model = "";
        public String product = "";
        public String fingerprint = "";
        public int sdkInt;
        public String serialNumber = "";
        public String macAddress = "";

        public RequestInfo() {
            // Fourteen fields numbered 1 to 14, e.g. networkType is 7 and sdkInt 12.
            super("channel deviceId language countryIso imei operatorName networkType manufacturer model product fingerprint sdkInt serialNumber macAddress");
        }
    }

    /** status 1 is success; payload is a serialized ApiGroupList signed by signature. */
    public static final class ApiResponse extends Message {
        public int status;
        /**
         * Byte fields start empty instead of null, so unset ones read as empty arrays and are not
         * written.
         */
        public byte[] payload = new byte[0];
        public byte[] signature = new byte[0];

        public ApiResponse() {
            // status is field 1, payload 2 and signature 3.
            super("status payload signature");
        }
    }

    public static final class ApiGroupList extends Message {
        /**
         * Field 1; each occurrence on the wire appends one group.
         */
        public ApiGroup[] groups = new ApiGroup[0];

        public ApiGroupList() {
            super("groups");
        }
    }

    public static final class ApiGroup extends Message {
        public ApiEntry[] entries = new ApiEntry[0];

        public ApiGroup() {
            super("entries");
        }
    }

    public static final class ApiEntry extends Message {
        /**
         * name is field 1 and url field 2.
         */
        public String name = "";
        public String url = "";

        public ApiEntry() {
            super("name url");
        }
    }
}
