/*
 * Volley request for the ad policy. It sends the deflated body inherited from BaseJsonRequest with
 * octet-stream headers. On reply it inflates the bytes, decodes them with the charset from the
 * response headers and parses the JSON. It then builds a cache entry whose expiry comes from the
 * reply's own content rather than from HTTP cache headers.
 */
package com.zenralix.pslocker;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class AdPolicyRequest extends BaseJsonRequest {
    /**
     * Both headers are octet-stream because the body travels as compressed bytes, not as JSON
     * text.
     */
    private String accept = "application/octet-stream";
    private String contentType = "application/octet-stream";

    public AdPolicyRequest(String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, requestBody, listener, errorListener);
    }

    @Override
    public final String getCacheKey() {
        return super.getCacheKey();
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            byte[] decompressed = DeflateUtils.inflate(response.data);
            String parsed = new String(decompressed, HttpHeaderParser.parseCharset(response.headers));
            JSONObject json = new JSONObject(parsed);

            // the cache lifetime comes from the "ttl" field of the response, in hours
            Cache.Entry cacheEntry = new Cache.Entry();
            // The entry stores the bytes as received, still compressed, not the parsed text.
            cacheEntry.data = response.data;
            cacheEntry.serverDate = System.currentTimeMillis();
            // A reply without a numeric "ttl" field makes getLong throw, so the whole response
            // fails as a ParseError even when its JSON is otherwise valid.
            cacheEntry.ttl = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(json.getLong("ttl"));
            // With softTtl equal to ttl, the entry is either fresh or expired; there is no period
            // in which a stale copy is served while a refresh runs.
            cacheEntry.softTtl = cacheEntry.ttl;
            return Response.success(json, cacheEntry);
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
        // Matches the Content-Type header, so the body type Volley reports and the header agree.
        return contentType;
    }
}
