package com.zenralix.pslocker;

import java.util.List;

public interface RtbAdListener
{
    public void onError(String msg);
    public void onAdsLoaded(List<RtbAd> rtbAd);
}
