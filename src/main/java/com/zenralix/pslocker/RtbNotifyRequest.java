package com.zenralix.pslocker;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知RTB引擎的通知请求
 */
public final class RtbNotifyRequest extends HttpTask
{
    private RequestCallbacks.SuccessListener listener;

    public RtbNotifyRequest(String url, RequestCallbacks.SuccessListener listener, RequestCallbacks.ErrorListener errorListener)
    {
        super(0, url, errorListener);
        Logger.logErrorDefault("RTBRequest:"+url);
        this.listener = listener;
    }

    @Override
    protected RequestCallbacks parseNetworkResponse(NetworkResponse2 response)
    {
        byte[] data = response.data;
        return RequestCallbacks.success(data, HttpHeaderUtils.parseCacheEntry(response));
    }

    @Override
    protected void onResponse(Object response)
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

        headers.put("User-Agent", AppUtils.getUserAgent(SdkInitializer.getContext()));

        return headers;
    }

}
