package com.zenralix.pslocker;

import com.android.volley.VolleyError;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器广告 获取类。负责获取offer信息
 */
public final class ServerAdLoader extends AbstractAdLoader
{
    public ServerAdListener listener;
    private Context context;

    public ServerAdLoader(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public void onOffers(List<OfferInfo> offerList)
    {
        if (null != offerList && offerList.size() > 0)
        {
            if (null != listener)
            {
                List<ServerAd> nativeAdList = new ArrayList<ServerAd>();
                for (OfferInfo offerInfo : offerList)
                {
                    ServerAd nativeAd = new ServerAd(context);
                    nativeAd.offer = offerInfo;
                    nativeAdList.add(nativeAd);
                }
                listener.onAdsLoaded(nativeAdList);
            }
        }
        else
        {
            notifyError("no fill");
        }
    }

    @Override
    public void onError(VolleyError error)
    {
        if (null != error)
        {
            notifyError(error.getMessage());
        }
        else
        {
            notifyError("no fill");
        }
    }

    @Override
    public String getUrl()
    {
        String url = CloudUrlPicker.pickUrl("affGetAd");
        Logger.logDebug("ad_sdk", "get server ad url from cc. url : " + url);
        return url;
    }

    private void notifyError(String errorMsg)
    {
        if (null != listener)
        {
            listener.onError(errorMsg);
        }
    }
}
