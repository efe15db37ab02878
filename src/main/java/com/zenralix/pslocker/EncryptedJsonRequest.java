package com.zenralix.pslocker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Request bodies go through Crypto.encodePayload. Responses are inflated and then decrypted before
 * JSON parsing.
 */
public final class EncryptedJsonRequest extends BaseRequest<JSONObject> {
    private String accept = "application/octet-stream";
    private String contentType = "application/octet-stream";

    public EncryptedJsonRequest(String url, String requestBody, RequestCallbacks.SuccessListener<JSONObject> listener, RequestCallbacks.ErrorListener errorListener) {
        super(url, requestBody, listener, errorListener);
    }

    @Override
    public final byte[] getBody() {
        // If encoding fails, an empty body is sent instead of failing the request.
        try {
            return Crypto.encodePayload(super.getBody());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    @Override
    protected final RequestCallbacks<JSONObject> parseNetworkResponse(NetworkResponse2 response) {
        try {
            // Inflation must come before decryption; swapping the steps makes parsing fail with a
            // ParseError.
            byte[] decompressed = DeflateUtils.inflate(response.data);
            new AesCipher();
            byte[] decoded = AesCipher.decrypt(decompressed);
            // The charset comes from the response Content-Type header.
            String parsed = new String(decoded, HttpHeaderUtils.parseCharset(response.headers));
            return RequestCallbacks.success(new JSONObject(parsed), HttpHeaderUtils.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return RequestCallbacks.error(new ParseError(e));
        } catch (Exception je) {
            return RequestCallbacks.error(new ParseError(je));
        }
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // Only these two octet-stream headers are sent; nothing from the base class is merged in.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", accept);
        headers.put("Content-Type", contentType);
        return headers;
    }

    @Override
    public final String getBodyContentType() {
        return contentType;
    }
}
