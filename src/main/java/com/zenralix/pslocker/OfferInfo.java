package com.zenralix.pslocker;

import java.util.List;

public final class OfferInfo
{
    public String pkgName;
    public String banner;
    public String iconUrl;
    public String title;
    public String appShortDesc;
    public String appId;
    public String appIdPs;

    public int offerResolveTimeout;
    public long offerConnectTimeout;
    public long offerReadTimeout;
    public long twoUrlSpan;
    public boolean checked;

    public List<UrlInfo> clickUrls;
    public List<UrlInfo> clickUrlsPs;

    public String reasonApp;
    public String reasonDes;
    public String reasonTitle;
    public String tips;
    public float rating;
    public long psCid;
    public String ctaBtn;
    public long ratingNum;

    public AdChoicesInfo adChoices;

    public List<String> clickBeacons;

    public List<String> impBeacons;



    @Override
    public String toString()
    {
        return "OfferInfo{" +
                "pkgName='" + pkgName + '\'' +
                ", banner='" + banner + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", title='" + title + '\'' +
                ", appShortDesc='" + appShortDesc + '\'' +
                ", appId='" + appId + '\'' +
                ", appIdPs='" + appIdPs + '\'' +
                ", offerResolveTimeout=" + offerResolveTimeout +
                ", offerConnectTimeout=" + offerConnectTimeout +
                ", offerReadTimeout=" + offerReadTimeout +
                ", twoUrlSpan=" + twoUrlSpan +
                ", checked=" + checked +
                ", clickUrls=" + clickUrls +
                ", clickUrlsPs=" + clickUrlsPs +
                ", reason_app='" + reasonApp + '\'' +
                ", reason_des='" + reasonDes + '\'' +
                ", reason_title='" + reasonTitle + '\'' +
                ", tips='" + tips + '\'' +
                ", rating=" + rating +
                ", psCid=" + psCid +
                ", ctaBtn='" + ctaBtn + '\'' +
                ", ratingNum=" + ratingNum +
                '}';
    }
}
