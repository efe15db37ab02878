/*
 * Volley JSON request that deflates the outgoing JSON body and inflates the reply before parsing
 * it, with cache lifetime taken from the HTTP headers. Subclasses such as AdPolicyRequest may
 * replace the parsing but not the final getBody.
 */
package com.zenralix.pslocker;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class BaseJsonRequest extends JsonRequest<JSONObject> {

    public BaseJsonRequest(String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, requestBody, listener, errorListener);
    }

    @Override
    public final byte[] getBody() {
        try {
            return DeflateUtils.deflate(super.getBody());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The reply is inflated before decoding with the charset; decoding the compressed
            // bytes directly would not give JSON text.
            byte[] decompressed = DeflateUtils.inflate(response.data);
            String parsed = new String(decompressed, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(parsed), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception je) {
            return Response.error(new ParseError(je));
        }
    }
}
