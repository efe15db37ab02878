package com.zenralix.pslocker;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request whose body and response travel deflate-compressed as raw bytes, not as JSON text.
 */
public final class DeflatedJsonObjectRequest extends JsonObjectRequest
{


    public DeflatedJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public byte[] getBody()
    {
        byte[] deflated;
        try
        {
            // A deflate failure sends an empty body rather than failing the request.
            deflated =  DeflateUtils.deflate(super.getBody());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            deflated = new byte[0];
        }

        return deflated;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            byte[] bytes = DeflateUtils.inflate(response.data);
            // The decompressed bytes are decoded with the Content-Type charset, or Volley's
            // default when the header names none.
            String jsonString = new String(bytes, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (UnsupportedEncodingException e)
        {
            return Response.error(new ParseError(e));
        }
        catch (Exception e)
        {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // Both directions are declared opaque bytes, matching the deflated body and response.
        params.put("Accept", "application/octet-stream");
        params.put("Content-Type", "application/octet-stream");
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }
}
