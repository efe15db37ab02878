package com.zenralix.pslocker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Deflate-compresses the request body on send and inflates the response before parsing it as JSON.
 */
public class BaseJsonRequest extends BaseRequest<JSONObject> {

    public BaseJsonRequest(String url, String requestBody, RequestCallbacks.SuccessListener<JSONObject> listener, RequestCallbacks.ErrorListener errorListener) {
        super(url, requestBody, listener, errorListener);
    }

    @Override
    public final byte[] getBody() {
        // A compression failure sends an empty body rather than failing.
        try {
            return DeflateUtils.deflate(super.getBody());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    @Override
    protected RequestCallbacks<JSONObject> parseNetworkResponse(NetworkResponse2 response) {
        try {
            byte[] decompressed = DeflateUtils.inflate(response.data);
            String parsed = new String(decompressed, HttpHeaderUtils.parseCharset(response.headers));
            return RequestCallbacks.success(new JSONObject(parsed), HttpHeaderUtils.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return RequestCallbacks.error(new ParseError(e));
        } catch (Exception je) {
            return RequestCallbacks.error(new ParseError(je));
        }
    }
}
