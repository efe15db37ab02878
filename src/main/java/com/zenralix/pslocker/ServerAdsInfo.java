package com.zenralix.pslocker;

import java.util.List;

public final class ServerAdsInfo
{
    public String status;
    public List<OfferInfo> offers;

    @Override
    public String toString()
    {
        return "ServerAdsInfo{" +
                "status='" + status + '\'' +
                ", offers=" + offers +
                '}';
    }
}
