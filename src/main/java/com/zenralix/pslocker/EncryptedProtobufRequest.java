/*
 * Sends a protobuf message as an encrypted Volley POST and parses an encrypted protobuf reply.
 * Subclasses build the outgoing message in newRequestMessage and turn the decrypted bytes into the
 * reply type in parseResponse. getBody serializes, deflates, Base64-encodes and pads the message,
 * then encrypts it in 16-byte blocks. parseNetworkResponse reverses those steps with the local
 * decrypt routine and the same static key. The listener is held until onFinish and receives the
 * parsed reply.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A POST request whose protobuf body and response are encrypted.
 *
 * @param <R> request message type
 * @param <T> response message type
 */
public abstract class EncryptedProtobufRequest<R extends MessageLite, T extends MessageLite> extends Request {

    /**
     * Both getBody and parseNetworkResponse derive their round keys from this text, so requests
     * and replies use the same key.
     */
    private static final String key = "YOUR_AES_KEY_HERE";
    /**
     * Fallback body type, used only when contentType is null or empty.
     */
    private static final String protobufContentType = String.format("application/protobuf; charset=%s", "utf-8");

    private Context context;

    private Response.Listener<T> listener;

    /**
     * getHeaders and getBodyContentType read these public fields. Setting either one to empty
     * makes getHeaders fall back to the Volley defaults.
     */
    public String acceptType = "application/octet-stream";

    public String contentType = "application/octet-stream";

    @Override
    protected void deliverResponse(Object response) {
        // onFinish clears the listener, so a response delivered after finish is dropped. The cast
        // to T is unchecked.
        if (this.listener != null)
            this.listener.onResponse((T) response);
    }

    public EncryptedProtobufRequest(Context context, String url, Response.Listener<T> listener, Response.ErrorListener errorListener)
    {
        super(Method.POST, url, errorListener);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // Releasing the listener here stops the finished request from holding the caller's
        // callback.
        this.listener = null;
    }

    /**
     * @see #getBody()
     */
    @Override
    public String getBodyContentType()
    {
        return !TextUtils.isEmpty(this.contentType) ? this.contentType : protobufContentType;
    }

    /**
     * Returns a list of extra HTTP headers to go along with this request. Can
     * throw {@link AuthFailureError} as authentication may be required to
     * provide these values.
     * @throws AuthFailureError In the event of auth failure
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map headers;
        // Explicit Accept and Content-Type headers are sent only when both types are non-empty.
        // With the default octet-stream values this branch is taken.
        if (!TextUtils.isEmpty(this.acceptType) && !TextUtils.isEmpty(this.contentType)) {
            headers = new HashMap<>();
            headers.put("Accept", this.acceptType);
            headers.put("Content-Type", this.contentType);
        } else {
            headers = super.getHeaders();
        }
        return headers;
    }

    /**
     * Serializes the request message, encodes it, pads it with spaces to a
     * multiple of 32 characters and encrypts it block by block.
     * @return The encrypted body, or null in the case of an error
     */
    @Override
    public byte[] getBody() {
        byte[] bytes = null;
        try {
            R requestMessage=newRequestMessage();
            // The buffer is sized to the exact serialized size, and checkNoSpaceLeft throws if
            // writeTo did not fill it completely.
            byte[] serialized = new byte[requestMessage.getSerializedSize()];
            try {
                CodedOutputStream output = CodedOutputStream.newInstance(serialized, 0, serialized.length);
                requestMessage.writeTo(output);
                output.checkNoSpaceLeft();
            } catch (IOException e) {
                throw new RuntimeException("Serializing to a byte array threw an IOException (should never happen).");
            }
            String text = Base64Codec.encode(DeflateUtils.deflate(serialized));
            AesCipher aes = new AesCipher();
            aes.setKey(AesCipher.keyFromString(key));
            // Spaces pad the text to a multiple of 32 characters, which is also a whole number of
            // 16-byte blocks. Example: 45 Base64 characters become 64, so len is 4 and the body is
            // 64 bytes.
            while (text.length() % 32 != 0) {
                text += " ";
            }
            int i = 0;
            int len = text.length() / 16;
            bytes = new byte[text.length()];
            while (i < len) {
                // Each 16-character slice is turned into bytes and encrypted independently of the
                // other slices. The result goes back at the same offset.
                byte[] temp = aes.encryptBlock(AesCipher.toBytes(text.substring(i * 16, i * 16 + 16)));
                for (int k = 0; k < 16; k++) {
                    bytes[i * 16 + k] = temp[k];
                }
                i++;
            }
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }

    /**
     * Decrypts, decodes and parses the raw network response.
     * @param response Response from the network
     * @return The parsed response, or an error response if parsing failed
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            T parsed;
            byte[] data=response.data;
            AesCipher aes = new AesCipher();
            aes.setKey(AesCipher.keyFromString(key));
            int i = 0;
            // Only whole 16-byte blocks are decrypted. When the length is not divisible by 16, the
            // trailing bytes stay zero in decrypted.
            int len = data.length / 16;
            byte[] decrypted = new byte[data.length];
            while (i < len) {
                byte[] block = new byte[16];
                System.arraycopy(data, i * 16, block, 0, 16);
                block=decrypt(aes,block);
                for (int k = 0; k < 16; k++) {
                    decrypted[i * 16 + k] = block[k];
                }
                i++;
            }
            // trim removes the space padding, and any other characters up to U+0020, at both ends
            // before Base64 decoding.
            byte[] responseBody=Base64Codec.decode(AesCipher.toText(decrypted).trim());
            parsed=parseResponse(DeflateUtils.inflate(responseBody));
            result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * Decrypts one 16-byte block using the round keys, round count and tables held by AesCipher.
     * It writes into fresh arrays and returns a new 16-byte state.
     */
    static byte[] decrypt(AesCipher aes, byte[] input) {
        byte[] state = new byte[16];// 当前计算对象
        byte[] temp = new byte[16];// 临时对象
        int round = 0;// 迭代轮数
        int i, j;
        byte[] cipherKey;
        aes.message = "";
        // 前处理
        cipherKey = aes.roundKeys[round];
        for (i = 0; i < 16; i++)
            state[i] = (byte) (input[i] ^ cipherKey[i]);
        // 迭代变换
        for (round = 1; round < aes.rounds; round++) {
            // Odd-numbered rounds leave state unchanged. Even rounds apply inverse row shift,
            // inverse substitution, key XOR and inverse mix columns. The shift reads bytes
            // column-major: byte i lies in row i % 4 and is taken from shiftOffsets[row] columns
            // back (4 bytes per column), with +16 keeping the index non-negative before % 16.
            if (round % 2 != 1) {

                // 前次逆代换结果与中间密钥异或
                cipherKey = aes.roundKeys[round];

                // 逆行移位
                for (i = 0; i < 16; i++)
                    temp[i] = state[(i + 16 - AesCipher.shiftOffsets[i % 4] * 4) % 16];

                // 逆字节代换
                for (i = 0; i < 16; i++) {
                    state[i] = AesCipher.inverseSBox[(temp[i] & 0xFF)];
                }

                // 逆行移位结果与中间密钥异或
                for (i = 0; i < 16; i++)
                    temp[i] = (byte) (state[i] ^ cipherKey[i]);

                // 逆列混淆
                for (i = 0; i < 4; i++) {
                    // Mixes column i (bytes j to j+3) with the inverse-mix coefficients 14, 11, 13
                    // and 9, rotated one place per row. The results go back into state.
                    j = i * 4;
                    state[j] = (byte) (AesCipher.multiply(14, temp[j]) ^ AesCipher.multiply(11, temp[j + 1])
                            ^ AesCipher.multiply(13, temp[j + 2]) ^ AesCipher.multiply(9, temp[j + 3]));

                    state[j + 1] = (byte) (AesCipher.multiply(9, temp[j]) ^ AesCipher.multiply(14, temp[j + 1])
                            ^ AesCipher.multiply(11, temp[j + 2]) ^ AesCipher.multiply(13, temp[j + 3]));

                    state[j + 2] = (byte) (AesCipher.multiply(13, temp[j]) ^ AesCipher.multiply(9, temp[j + 1])
                            ^ AesCipher.multiply(14, temp[j + 2]) ^ AesCipher.multiply(11, temp[j + 3]));

                    state[j + 3] = (byte) (AesCipher.multiply(11, temp[j]) ^ AesCipher.multiply(13, temp[j + 1])
                            ^ AesCipher.multiply(9, temp[j + 2]) ^ AesCipher.multiply(14, temp[j + 3]));
                }

            }
        }
        // 后处理
        cipherKey = aes.roundKeys[aes.rounds];
        // 逆行移位
        for (i = 0; i < 16; i++)
            temp[i] = state[(i + 16 - AesCipher.shiftOffsets[i % 4] * 4) % 16];

        // 逆字节变换
        for (i = 0; i < 16; i++) {
            // The last step applies inverse shift and inverse substitution without mix columns,
            // then XORs with the last round key. temp holds the intermediate values.
            temp[i] = AesCipher.inverseSBox[(temp[i] & 0xFF)];
        }
        // 逆行移位结果与初始密钥异或
        for (i = 0; i < 16; i++)
            state[i] = (byte) (temp[i] ^ cipherKey[i]);

        return state;

    }

    /**
     * parseNetworkResponse calls this with the inflated plaintext. A protobuf exception here turns
     * into a ParseError.
     */
    protected abstract T parseResponse(byte[] response) throws InvalidProtocolBufferException;

    /**
     * Called on each getBody to build the message that is sent.
     */
    protected abstract R newRequestMessage();
}
