package com.zenralix.pslocker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ServerAd
{
    public OfferInfo offer;
    private Context context;
    public ServerAdLoader adLoader;

    public ServerAd(Context context)
    {
        this.context = context;
        adLoader = new ServerAdLoader(context);
    }

    public String getTitle()
    {
        return null != offer ? offer.title : "";
    }

    public String getReasonTitle()
    {
        return null != offer ? offer.reasonTitle : "";
    }

    public String getShortDesc()
    {
        return null != offer ? offer.appShortDesc : "";
    }

    public String getIconUrl()
    {
        return null != offer ? offer.iconUrl : "";
    }

    public String getBanner()
    {
        return null != offer ? offer.banner : "";
    }

    public String getPkgName()
    {
        return null != offer ? offer.pkgName : "";
    }

    public long getTwoUrlSpan()
    {
        return null != offer ? offer.twoUrlSpan : 0L;
    }

    public String getAppId()
    {
        return null != offer ? offer.appId : "";
    }

    public String getAppIdPs()
    {
        return null != offer ? offer.appIdPs : "";
    }

    public float getRating()
    {
        return null != offer ? offer.rating : 0F;
    }

    public int getOfferResolveTimeout()
    {
        return null != offer ? offer.offerResolveTimeout : 0;
    }

    public List<String> getClickUrls(boolean isPrimary)
    {
        List<String> clickUrls = new ArrayList<String>();
        if (null != offer)
        {
            List<UrlInfo> info;
            if (AppUtils.isPkgInstalled(context, offer.pkgName))
            {
                info = offer.clickUrlsPs;
            }
            else
            {
                info = offer.clickUrls;
            }

            if (null != info && info.size() > 0)
            {
                for (UrlInfo urlInfo : info)
                {
                    if (isPrimary)
                    {
                        if (urlInfo.preClickable) clickUrls.add(urlInfo.clickUrl);
                    }
                    else
                    {
                        clickUrls.add(urlInfo.clickUrl);
                    }
                }
            }
        }

        return clickUrls;
    }

    public List<String> getImpressionUrls()
    {
        List<String> impUrls = new ArrayList<String>();

        if (null != offer)
        {
            List<UrlInfo> info;
            if (AppUtils.isPkgInstalled(context, offer.pkgName))
            {
                info = offer.clickUrlsPs;
            }
            else
            {
                info = offer.clickUrls;
            }

            if (null != info && info.size() > 0)
            {
                for (UrlInfo urlInfo : info)
                {
                    impUrls.add(urlInfo.impressionUrl);
                }
            }
        }

        return impUrls;
    }
}
