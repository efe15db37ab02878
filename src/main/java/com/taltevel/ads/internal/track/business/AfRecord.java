/*
 * Holds one record in the afRecords category, with static factories that fill it from an AdItem or
 * from raw load-error values. Expired, error and show records get event types 74, 71 and 73. Only
 * the show record sets timeInCache and only the error record sets afErrCode, so those fields stay
 * 0 or null in the other kinds.
 */
package com.taltevel.ads.internal.track.business;

import com.zenralix.pslocker.AdItem;

public class AfRecord extends BaseRecord implements JSONConstants {
  private String eventType;

  private String pageId;
  private long timeCost;
  private long timeInCache;
  private String portId;
  private String afErrCode;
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

  public String getPortId() {
    return portId;
  }

  public void setPortId(String portId) {
    this.portId = portId;
  }

  public String getAfErrCode() {
    return afErrCode;
  }

  public void setAfErrCode(String afErrCode) {
    this.afErrCode = afErrCode;
  }

  public String getAdSource() {
    return adSource;
  }

  public void setAdSource(String adSource) {
    this.adSource = adSource;
  }

  /**
   * Constant category under which this record type is reported; AfRecord has no setter that
   * changes it.
   */
  @Override
  public String getCategory() {
    return "afRecords";
  }

  /**
   * Numbers print bare and strings in quotes, so an unset string shows as 'null' and an unset
   * number as 0.
   */
  @Override
  public String toString() {
    return "AfRecord{" +
        "eventType='" + eventType + '\'' +
        ", pageId='" + pageId + '\'' +
        ", timeCost=" + timeCost +
        ", timeInCache=" + timeInCache +
        ", portId='" + portId + '\'' +
        ", afErrCode='" + afErrCode + '\'' +
        ", adSource='" + adSource + '\'' +
        '}';
  }


  /**
   * pageId and source become decimal text, e.g. pageId 5 and source 2 give "5" and "2";
   * placementId goes into portId unchanged and timeInCache stays 0.
   */
  public static AfRecord buildAdExpiredAfRecord(AdItem adItem) {
    AfRecord afRecord = new AfRecord();
    afRecord.setEventType("74");
    afRecord.setPageId(String.valueOf(adItem.pageId));
    afRecord.setAdSource(String.valueOf(adItem.source));
    afRecord.setTimeCost(adItem.loadTime);
    afRecord.setPortId(adItem.placementId);
    return afRecord;
  }


  /**
   * Error record, type "71". The error code goes into afErrCode as a decimal string, so 3
   * becomes "3"; pageId and source are stored the same way.
   */
  public static AfRecord buildAdErrorAfRecord(int pageId, int source, String placementId, int errorCode, long loadTime) {
    AfRecord afRecord = new AfRecord();
    afRecord.setEventType("71");
    afRecord.setPageId(String.valueOf(pageId));
    afRecord.setAdSource(String.valueOf(source));
    afRecord.setPortId(placementId);
    afRecord.setAfErrCode(String.valueOf(errorCode));
    afRecord.setTimeCost(loadTime);
    return afRecord;
  }

  /**
   * Same fields as the expired record plus timeInCache taken from the item's impressionTime; the
   * event type is 73.
   */
  public static AfRecord buildAdShowAfRecord(AdItem adItem) {
    AfRecord afRecord = new AfRecord();
    afRecord.setEventType("73");
    afRecord.setPageId(String.valueOf(adItem.pageId));
    afRecord.setAdSource(String.valueOf(adItem.source));
    afRecord.setTimeCost(adItem.loadTime);
    afRecord.setTimeInCache(adItem.impressionTime);
    afRecord.setPortId(adItem.placementId);
    return afRecord;
  }


}
