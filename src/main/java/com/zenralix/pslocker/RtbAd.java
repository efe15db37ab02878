package com.zenralix.pslocker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public final class RtbAd
{
    private Context context;
    public RtbOfferLoader loader;
    public OfferInfo offer;

    public RtbAd(Context context)
    {
        this.context = context;
        loader = new RtbOfferLoader(context);
    }

    private AdChoicesInfo getAdChoices()
    {
        return null != offer ? offer.adChoices : null;
    }

    public String getAdChoicesIcon()
    {
        return null != getAdChoices() ? getAdChoices().icon : "";
    }

    public String getAdChoicesLink()
    {
        return null != getAdChoices() ? getAdChoices().link : "";
    }

    private UrlInfo getFirstClickUrl()
    {
        if (null != offer)
        {
            List<UrlInfo> clickUrls = offer.clickUrls;
            if (null != clickUrls && clickUrls.size() > 0) return clickUrls.get(0);
        }

        return null;
    }

    public void performClick()
    {
        // 先发送点击信息给RTB，然后 用系统浏览器打开
        List<String> clickBeacons = null != offer ? offer.clickBeacons : null;
        sendBeacons(clickBeacons);
        String clickUrl = null != getFirstClickUrl() ? getFirstClickUrl().clickUrl : "";
        Logger.logDebug("ad_sdk", "RTB clickUrl : " + clickUrl);
        try
        {
            if (!TextUtils.isEmpty(clickUrl))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(clickUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    final void sendBeacons(List<String> urls)
    {
        if (null != urls && urls.size() > 0)
        {
            for (final String url : urls)
            {
                Logger.logDebug("ad_sdk", "url : " + url);
                try
                {
                    if (TextUtils.isEmpty(url)) continue;
                    if ("null".equalsIgnoreCase(url)) continue;

                    Request rtbRequest = new RtbNotifyRequest(url, new Response.Listener<Object>()
                    {
                        @Override
                        public void onResponse(Object response)
                        {
                            Logger.logDebug("ad_sdk", "RTB notify url successed.");
                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            Logger.logDebug("ad_sdk", "RTB notify url failed");
                        }
                    });
                    rtbRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 1, 1.0f));
                    NetworkHolder.getRequestQueue().add(rtbRequest);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static final class ImpressionBeaconSender implements Runnable
    {
        final RtbAd ad;

        public ImpressionBeaconSender(RtbAd rtbad)
        {
            ad = rtbad;
        }

        @Override
        public void run()
        {
            // 发送展示通知
            List<String> beacons = null != ad.offer ? ad.offer.impBeacons : null;
            ad.sendBeacons(beacons);
        }
    }
}
