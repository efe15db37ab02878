/*
 * Holds one record in the fbRecords category, built by static factories from an AdItem or from raw
 * load-error values. Expired, error and show records use event types 54, 51 and 53. timeInCache is
 * set only for shows and fbErrCode only for errors, so those stay 0 or null in the other records.
 * The placement id lands in fbPlacementId.
 */
package com.taltevel.ads.internal.track.business;

import com.zenralix.pslocker.AdItem;

public class FbRecord extends BaseRecord implements JSONConstants {
	private String eventType;

	private String pageId;
	private long timeCost;
	private long timeInCache;
	private String fbPlacementId;
	private String fbErrCode;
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

	public String getFbPlacementId() {
		return fbPlacementId;
	}

	public void setFbPlacementId(String fbPlacementId) {
		this.fbPlacementId = fbPlacementId;
	}

	public String getFbErrCode() {
		return fbErrCode;
	}

	public void setFbErrCode(String fbErrCode) {
		this.fbErrCode = fbErrCode;
	}
         
        public String getAdSource(){
            return adSource;
        }
        public void setAdSource(String adSource){
            this.adSource = adSource;
        }
	
	/**
	 * Constant category under which this record type is reported; nothing in FbRecord changes it.
	 */
	@Override
  public String getCategory() {
    return "fbRecords";
  }

  /**
   * Numbers print bare and strings in quotes, so an unset string shows as 'null' and an unset
   * number as 0.
   */
  @Override
	public String toString() {
		return "FbRecord{" +
				"eventType='" + eventType + '\'' +
				", pageId='" + pageId + '\'' +
				", timeCost=" + timeCost +
				", timeInCache=" + timeInCache +
				", fbPlacementId='" + fbPlacementId + '\'' +
				", fbErrCode='" + fbErrCode + '\'' +
				", adSource='" + adSource + '\'' +
				'}';
	}

  /**
   * Converts source and pageId to decimal text, e.g. source 3 becomes "3"; timeCost is the item's
   * loadTime and timeInCache stays 0.
   */
  public static FbRecord buildAdExpiredFbRecord(AdItem adItem) {
    FbRecord fbRecord = new FbRecord();
    fbRecord.setEventType("54");
    fbRecord.setAdSource(String.valueOf(adItem.source));
    fbRecord.setPageId(String.valueOf(adItem.pageId));
    fbRecord.setTimeCost(adItem.loadTime);
    fbRecord.setFbPlacementId(adItem.placementId);
    return fbRecord;
  }


  /**
   * Error record, type "51". The error code goes into fbErrCode as a decimal string, so 3
   * becomes "3"; pageId and source are stored the same way.
   */
  public static FbRecord buildAdErrorFbRecord(int pageId, int source, String placementId, int errorCode, long loadTime) {
    FbRecord fbRecord = new FbRecord();
    fbRecord.setEventType("51");
    fbRecord.setPageId(String.valueOf(pageId));
    fbRecord.setAdSource(String.valueOf(source));
    fbRecord.setFbPlacementId(placementId);
    fbRecord.setFbErrCode(String.valueOf(errorCode));
    fbRecord.setTimeCost(loadTime);
    return fbRecord;
  }

  /**
   * Same fields as the expired record plus timeInCache from the item's impressionTime, under event
   * type 53.
   */
  public static FbRecord buildAdShowFbRecord(AdItem adItem) {
    FbRecord fbRecord = new FbRecord();
    fbRecord.setEventType("53");
    fbRecord.setPageId(String.valueOf(adItem.pageId));
    fbRecord.setAdSource(String.valueOf(adItem.source));
    fbRecord.setTimeCost(adItem.loadTime);
    fbRecord.setTimeInCache(adItem.impressionTime);
    fbRecord.setFbPlacementId(adItem.placementId);
    return fbRecord;
  }


}
