package com.zenralix.pslocker;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知RTB引擎的通知请求
 */
public final class RtbNotifyRequest extends Request
{
    private Response.Listener listener;

    public RtbNotifyRequest(String url, Response.Listener listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, errorListener);
        Logger.logErrorDefault("RTBRequest:"+url);
        this.listener = listener;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response)
    {
        byte[] data = response.data;
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response)
    {
        if (null != listener)
        {
            listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("User-Agent", AppUtils.getUserAgent(AdSdk.getContext()));

        return headers;
    }

}
