package com.zenralix.pslocker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 各渠道广告的公共类
 */
public abstract class AbstractAdLoader
{
    Context context;

    public abstract void onOffers(List<OfferInfo> offerList);
    public abstract void onError(VolleyError error);
    public abstract String getUrl();

    public AbstractAdLoader(Context context)
    {
        this.context = context;
    }

    public final void requestAds(final int count)
    {
        ExecutorManager.getWorkerPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Context context = AbstractAdLoader.this.context.getApplicationContext();
                    ServerAdRequest request = new ServerAdRequest();
                    request.clientInfo = RequestInfoFactory.createRequestInfo(context, AdSdk.getChannel());
                    request.deviceInfo = RequestInfoFactory.createDeviceInfo(context);
                    request.adCount = count;
                    DeflatedJsonObjectRequest tk = new DeflatedJsonObjectRequest(Request.Method.POST, getUrl(), request.toJson(), new Response.Listener()
                    {
                        @Override
                        public void onResponse(Object response)
                        {
                            JSONObject json = (JSONObject) response;
                            if (null != json)
                            {
                                ServerAdsInfo serverAdsInfo = AdResponseParser.parse(json);

                                List<OfferInfo> serverOfferList = new ArrayList<OfferInfo>();
                                if (null != serverAdsInfo && null != serverAdsInfo.offers)
                                {
                                    Logger.logDebug("server", "ad Sever : " + serverAdsInfo.offers.size());

                                    List<OfferInfo> offers = serverAdsInfo.offers;
                                    if (offers.size() > 0)
                                    {
                                        for (int i = 0; i < serverAdsInfo.offers.size(); i++)
                                        {
                                            OfferInfo offerInfo = serverAdsInfo.offers.get(i);
                                            if (null != offerInfo && !TextUtils.isEmpty(offerInfo.title))
                                            {
                                                // offerInfo中有pkg Name，需要确定用户手机里是否安装相同的PkgName的app 如果没有，才行
                                                if (!TextUtils.isEmpty(offerInfo.pkgName))
                                                {
                                                    if (!AppUtils.isPkgInstalled(AbstractAdLoader.this.context, offerInfo.pkgName))
                                                    {
                                                        serverOfferList.add(offerInfo);
                                                    }
                                                }
                                                else
                                                {
                                                    // pkg name是空，应该也不错，暂时展示出来
                                                    serverOfferList.add(offerInfo);
                                                }
                                            }
                                        }

                                        // 只要获取的广告大于0个，就可以显示
                                        if (serverOfferList.size() > 0)
                                        {
                                            onOffers(serverOfferList);
                                            return;
                                        }
                                    }
                                }

                                onError(null);
                                return;
                            }

                            onError(null);
                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            AbstractAdLoader.this.onError(error);
                        }
                    });

                    tk.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
                    tk.setShouldCache(true);
                    tk.setTag(this);

                    ApiHolder.init(AbstractAdLoader.this.context, "", "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "" +
                            "");
                    ApiHolder.getRequestQueue().add(tk);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    onError(new VolleyError(e));
                }
            }
        });
    }
}
