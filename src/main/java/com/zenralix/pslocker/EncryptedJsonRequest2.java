package com.zenralix.pslocker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class EncryptedJsonRequest2 extends BaseRequest
{


    public EncryptedJsonRequest2(int method, String url, JSONObject jsonRequest,
                                RequestCallbacks.SuccessListener<JSONObject> listener, RequestCallbacks.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public byte[] getBody()
    {
        byte[] inflate;
        try
        {
            inflate =  DeflateUtils.deflate(super.getBody());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            inflate = new byte[0];
        }

        return inflate;
    }

    @Override
    protected RequestCallbacks<JSONObject> parseNetworkResponse(NetworkResponse2 response)
    {
        try
        {
            byte[] bytes = DeflateUtils.inflate(response.data);
            String jsonString = new String(bytes, HttpHeaderUtils.parseCharset(response.headers));
            return RequestCallbacks.success(new JSONObject(jsonString),
                    HttpHeaderUtils.parseCacheEntry(response));
        }
        catch (UnsupportedEncodingException e)
        {
            return RequestCallbacks.error(new ParseError(e));
        }
        catch (Exception e)
        {
            return RequestCallbacks.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Accept", "application/octet-stream");
        params.put("Content-Type", "application/octet-stream");
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }
}
