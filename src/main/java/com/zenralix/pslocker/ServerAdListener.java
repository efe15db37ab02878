package com.zenralix.pslocker;

import java.util.List;

public interface ServerAdListener
{
    void onError(String msg);

    void onAdsLoaded(List<ServerAd> nativeAds);
}
