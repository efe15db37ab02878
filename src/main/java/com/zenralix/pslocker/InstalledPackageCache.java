/*
 * Receives server ad results through ServerAdListener, turns each usable one into an app-install
 * AdItem and hands the list to the registered Listener. seenIds lives as long as this object, so a
 * package delivered in one batch is skipped in later ones. Errors are only logged.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class InstalledPackageCache implements ServerAdListener {
  public static InstalledPackageCache instance;
  public List<String> seenIds = new ArrayList<>();
  public Listener listener;
  private Context context;

  public InstalledPackageCache(Context context) {
    this.context = context;
  }

  @Override
  public final void onAdsLoaded(List<ServerAd> results) {
    Logger.logDebug("ad_sdk", "Virgo wall ad loaded . size : " + results.size());
    List<AdItem> ads = buildAds(results);
    if (listener != null) {
      listener.onAdsLoaded(ads);
    }
  }

  @Override
  public final void onError(String errorMessage) {
    Logger.logDebug("ad_sdk", "Virgo wall errorMessage : " + errorMessage);
  }

  public interface Listener {
    void onAdsLoaded(List<AdItem> ads);
  }

  private List<AdItem> buildAds(List<ServerAd> results) {
    List<AdItem> list = new ArrayList<>();
    for (ServerAd item : results) {
      // An ad is kept only if its package name is new and both its short description and icon URL
      // are non-empty. An ad failing any check is not recorded.
      if (!seenIds.contains(item.getPkgName()) &&
          !TextUtils.isEmpty(item.getShortDesc()) &&
          !TextUtils.isEmpty(item.getIconUrl())) {
        seenIds.add(item.getPkgName());
        list.add(toAppAd(item));
      }
      // The limit counts every id collected since creation, not only this batch. Once 100 are
      // stored, each later call stops after the first result.
      if (seenIds.size() >= 100) {
        break;
      }
    }
    return list;
  }

  /**
   * Source 7 and the localized install label are the same for every ad. The result is read back
   * through the builder's ad field.
   */
  private AdItem toAppAd(ServerAd ad) {
    AdItem.Builder builder = new AdItem.Builder()
      .setSource(7)
      .setAdObject(ad)
      .setHeadline(ad.getTitle())
      .setType(AdCategory.AppInstall)
      .setBody(ad.getShortDesc())
      .setCallToAction(context.getResources().getString(R.string.install))
      .setStarRating(ad.getRating())
      .setPackageName(ad.getPkgName())
      .setTag(ad.getReasonTitle());
    // A URI that fails to parse is logged and left unset, and the ad is still returned.
    try {
      builder.setIconUri(Uri.parse(ad.getIconUrl()));
    } catch (Exception e) {
      Logger.logError("ad_sdk", Log.getStackTraceString(e));
    }
    try {
      builder.setImageUri(Uri.parse(ad.getBanner()));
    } catch (Exception e) {
      Logger.logError("ad_sdk", Log.getStackTraceString(e));
    }
    return builder.ad;
  }
}
