package com.zenralix.pslocker;

import com.android.volley.VolleyError;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class RtbOfferLoader extends AbstractAdLoader
{
    public RtbAdListener listener;
    private Context context;
    public RtbOfferLoader(Context context)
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
                List<RtbAd> ads = new ArrayList<RtbAd>();
                for (OfferInfo offer : offerList)
                {
                    RtbAd rtbAd = new RtbAd(context);
                    rtbAd.offer = offer;
                    ads.add(rtbAd);
                }
                listener.onAdsLoaded(ads);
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
        return CloudUrlPicker.pickUrl("rtbGetAd");
    }

    private void notifyError(String reason)
    {
        if (null != listener)
        {
            listener.onError(reason);
        }
    }
}
