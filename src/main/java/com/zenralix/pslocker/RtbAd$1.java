package com.zenralix.pslocker;

import java.util.List;

public final class RtbAd$1 implements Runnable
{
    final RtbAd ad;

    public RtbAd$1(RtbAd rtbad)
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
