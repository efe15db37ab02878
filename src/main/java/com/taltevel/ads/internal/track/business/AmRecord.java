/*
 * Holds one record in the amRecords category, filled by static factories from an AdItem or from
 * raw load-error values. Expired, error and show records carry event types 64, 61 and 63.
 * timeInCache is filled only for shows and amErrCode only for errors, so they remain 0 or null
 * otherwise. The item's placementId is stored as adMobUnitId.
 */
package com.taltevel.ads.internal.track.business;

import com.zenralix.pslocker.AdItem;

public class AmRecord extends BaseRecord implements JSONConstants {
  private String eventType;

  private String pageId;
  private long timeCost;
  private long timeInCache;
  private String adMobUnitId;
  private String amErrCode;
  private String adSource;

  public String getEventType() {
    return eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

  public String getPageId() {
    return pageId;
  }

  public void setPageId(String pageId) {
    this.pageId = pageId;
  }

  public long getTimeCost() {
    return timeCost;
  }

  public void setTimeCost(long timeCost) {
    this.timeCost = timeCost;
  }

  public long getTimeInCache() {
    return timeInCache;
  }

  public void setTimeInCache(long timeInCache) {
    this.timeInCache = timeInCache;
  }

  public String getAdMobUnitId() {
    return adMobUnitId;
  }

  public void setAdMobUnitId(String adMobUnitId) {
    this.adMobUnitId = adMobUnitId;
  }

  public String getAmErrCode() {
    return amErrCode;
  }

  public void setAmErrCode(String amErrCode) {
    this.amErrCode = amErrCode;
  }

  public String getAdSource() {
    return adSource;
  }

  public void setAdSource(String adSource) {
    this.adSource = adSource;
  }

  /**
   * Constant category under which this record type is reported; nothing in AmRecord changes it.
   */
  @Override
  public String getCategory() {
    return "amRecords";
  }

  /**
   * Numbers print bare and strings in quotes, so an unset string shows as 'null' and an unset
   * number as 0.
   */
  @Override
  public String toString() {
    return "AmRecord{" +
        "eventType='" + eventType + '\'' +
        ", pageId='" + pageId + '\'' +
        ", timeCost=" + timeCost +
        ", timeInCache=" + timeInCache +
        ", adMobUnitId='" + adMobUnitId + '\'' +
        ", amErrCode='" + amErrCode + '\'' +
        ", adSource='" + adSource + '\'' +
        '}';
  }


  /**
   * pageId and source become decimal text, e.g. pageId 7 gives "7"; timeCost comes from loadTime
   * and timeInCache is left at 0.
   */
  public static AmRecord buildAdExpiredAmRecord(AdItem adItem) {
    AmRecord amRecord = new AmRecord();
    amRecord.setEventType("64");
    amRecord.setPageId(String.valueOf(adItem.pageId));
    amRecord.setAdSource(String.valueOf(adItem.source));
    amRecord.setTimeCost(adItem.loadTime);
    amRecord.setAdMobUnitId(adItem.placementId);
    return amRecord;
  }


  /**
   * Error record, type "61". The error code goes into amErrCode as a decimal string, so 3
   * becomes "3"; pageId and source are stored the same way.
   */
  public static AmRecord buildAdErrorAmRecord(int pageId, int source, String placementId, int errorCode, long loadTime) {
    AmRecord amRecord = new AmRecord();
    amRecord.setEventType("61");
    amRecord.setPageId(String.valueOf(pageId));
    amRecord.setAdSource(String.valueOf(source));
    amRecord.setAdMobUnitId(placementId);
    amRecord.setAmErrCode(String.valueOf(errorCode));
    amRecord.setTimeCost(loadTime);
    return amRecord;
  }

  /**
   * Like the expired record but with type 63 and timeInCache copied from the item's
   * impressionTime.
   */
  public static AmRecord buildAdShowAmRecord(AdItem adItem) {
    AmRecord amRecord = new AmRecord();
    amRecord.setEventType("63");
    amRecord.setPageId(String.valueOf(adItem.pageId));
    amRecord.setAdSource(String.valueOf(adItem.source));
    amRecord.setTimeCost(adItem.loadTime);
    amRecord.setTimeInCache(adItem.impressionTime);
    amRecord.setAdMobUnitId(adItem.placementId);
    return amRecord;
  }


}
