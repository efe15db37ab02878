/*
 * Volley JSON request whose body is passed through Crypto.encodePayload. Its reply is inflated,
 * then decrypted with AesCipher, then decoded with the response charset and parsed, and both
 * directions use octet-stream headers. Any failure while reading the reply reaches the error
 * listener as a ParseError.
 */
package com.zenralix.pslocker;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class EncryptedJsonRequest extends JsonRequest<JSONObject> {
    private String accept = "application/octet-stream";
    private String contentType = "application/octet-stream";

    public EncryptedJsonRequest(String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, requestBody, listener, errorListener);
    }

    @Override
    public final byte[] getBody() {
        try {
            return Crypto.encodePayload(super.getBody());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The reply must arrive as compressed ciphertext: it is inflated first and only the
            // result is decrypted, so swapping these steps breaks parsing.
            byte[] decompressed = DeflateUtils.inflate(response.data);
            new AesCipher();
            byte[] decoded = AesCipher.decrypt(decompressed);
            String parsed = new String(decoded, HttpHeaderParser.parseCharset(response.headers));
            // Unlike AdPolicyRequest, the cache lifetime here comes from the HTTP cache headers.
            return Response.success(new JSONObject(parsed), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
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
