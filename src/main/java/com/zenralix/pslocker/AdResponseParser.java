package com.zenralix.pslocker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdResponseParser
{
    public static ServerAdsInfo parse(JSONObject json)
    {
        try
        {
            ServerAdsInfo ads = new ServerAdsInfo();
            ads.status = json.optString("status");
            JSONArray offersArray = json.optJSONArray("offers");
            if (null != offersArray && offersArray.length() > 0)
            {
                List<OfferInfo> offerList = new ArrayList<OfferInfo>();
                for (int i = 0; i < offersArray.length(); i++)
                {
                    OfferInfo offerInfo = parseOffer(offersArray.getJSONObject(i));
                    if (null != offerInfo)
                    {
                        offerList.add(offerInfo);
                    }
                }
                ads.offers = offerList;
            }

            return ads;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    private static OfferInfo parseOffer(JSONObject json)
    {
        try
        {
            OfferInfo offerInfo = new OfferInfo();
            offerInfo.appId = json.optString("appId");
            offerInfo.appIdPs = json.optString("appIdPs");
            offerInfo.appShortDesc = json.optString("appShortDesc");
            offerInfo.banner = json.optString("banner");
            offerInfo.checked = json.optBoolean("checked");
            JSONArray clickUrlsArray = json.optJSONArray("clickUrls");
            if (null != clickUrlsArray && clickUrlsArray.length() > 0)
            {
                List<UrlInfo> list = new ArrayList<UrlInfo>();
                for (int i = 0; i < clickUrlsArray.length(); i++)
                {
                    UrlInfo urlInfo = parseClickUrl(clickUrlsArray.getJSONObject(i));
                    list.add(urlInfo);
                }
                offerInfo.clickUrls = list;
            }
            JSONArray clickUrlsPsArray = json.optJSONArray("clickUrlsPs");
            if (null != clickUrlsPsArray && clickUrlsPsArray.length() > 0)
            {
                List<UrlInfo> list = new ArrayList<UrlInfo>();
                for (int i = 0; i < clickUrlsPsArray.length(); i++)
                {
                    UrlInfo urlInfo = parseClickUrl(clickUrlsPsArray.getJSONObject(i));
                    list.add(urlInfo);
                }
                offerInfo.clickUrlsPs = list;
            }
            offerInfo.ctaBtn = json.optString("ctaBtn");
            offerInfo.iconUrl = json.optString("iconUrl");
            offerInfo.offerConnectTimeout = json.optLong("offerConnectTimeout");
            offerInfo.offerReadTimeout = json.optLong("offerReadTimeout");
            offerInfo.offerResolveTimeout = json.optInt("offerResolveTimeout");
            offerInfo.pkgName = json.optString("pkgName");
            offerInfo.psCid = json.optLong("psCid");
            offerInfo.rating = (float) json.optDouble("rating");
            offerInfo.ratingNum = json.optLong("ratingNum");
            offerInfo.reasonApp = json.optString("reason_app");
            offerInfo.reasonDes = json.optString("reason_des");
            offerInfo.reasonTitle = json.optString("reason_title");
            offerInfo.tips = json.optString("tips");
            offerInfo.title = json.optString("title");
            offerInfo.twoUrlSpan = json.optLong("twoUrlSpan");
            AdChoicesInfo adChoices = new AdChoicesInfo();
            JSONObject adChoicesJson = json.optJSONObject("adChoices");
            if (null != adChoicesJson)
            {
                adChoices.icon = adChoicesJson.optString("icon");
                adChoices.link = adChoicesJson.optString("link");
                adChoices.text = adChoicesJson.optString("text");
            }
            offerInfo.adChoices = adChoices;

            offerInfo.clickBeacons = parseClickBeacons(json);
            offerInfo.impBeacons = parseImpBeacons(json);
            return offerInfo;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    private static List<String> parseClickBeacons(JSONObject json)
    {
        JSONArray clickBeacons = json.optJSONArray("clickBeacons");

        List<String> list = new ArrayList<String>();
        if (null != clickBeacons && clickBeacons.length() > 0)
        {
            for (int i = 0; i < clickBeacons.length(); i++)
            {
                String url = clickBeacons.optString(i);
                list.add(url);
            }
        }

        return list;
    }

    private static List<String> parseImpBeacons(JSONObject json)
    {
        JSONArray impBeacons = json.optJSONArray("impBeacons");

        List<String> list = new ArrayList<String>();
        if (null != impBeacons && impBeacons.length() > 0)
        {
            for (int i = 0; i < impBeacons.length(); i++)
            {
                String url = impBeacons.optString(i);
                list.add(url);
            }
        }

        return list;
    }

    private static UrlInfo parseClickUrl(JSONObject json)
    {
        UrlInfo urlInfo = new UrlInfo();
        if (null != json)
        {
            urlInfo.clickUrl = json.optString("clickUrl");
            urlInfo.impressionUrl = json.optString("impressionUrl");
            urlInfo.preClickable = json.optBoolean("preClickable");
        }
        return urlInfo;
    }
}
