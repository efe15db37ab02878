/*
 * Carries one ad business event in plain public fields, filled from an AdRecordBuilder or set one
 * by one, and passed between components as a Parcelable. The parcel constructor and writeToParcel
 * must list the same fields in the same order, including the inherited category, eventTime and
 * effective. AdInstallReceiver parses stored records into this type and reports them under the
 * category returned here.
 */
package com.taltevel.ads.internal.track.business;

import android.os.Parcel;
import android.os.Parcelable;

public class AdRecord extends BaseRecord implements Parcelable, JSONConstants {

  /**
   * Always returns the constant adRecords, whatever setCategory stored in the inherited category
   * field; that field is what toString and the parcel carry.
   */
  @Override
  public String getCategory() {
    return "adRecords";
  }

  public void setCategory(String category) {
    this.category = category;
  }

  /**
   * 事件时间
   */
  public long timeStamp;

  public long getTimeStamp() {
    return this.timeStamp;
  }

  public void setTimeStamp(long timeStamp) {
    this.timeStamp = timeStamp;
  }

  /**
   * 策略id
   */
  public String policyId;

  public String getPolicyId() {
    return policyId;
  }

  public void setPolicyId(String policyId) {
    this.policyId = policyId;
  }

  /**
   * Records made through AdRecordBuilder start with effective true unless the builder field is
   * changed first.
   */
  public boolean isEffective() {
    return this.effective;
  }

  public void setEffective(boolean effective) {
    this.effective = effective;
  }

  /**
   * 耗时
   */
  public String timeCost;

  public String getTimeCost() {
    return this.timeCost;
  }

  public void setTimeCost(String timeCost) {
    this.timeCost = timeCost;
  }

  /**
   * 广告类型
   */
  public String adType;

  public String getAdType() {
    return adType;
  }

  public void setAdType(String adType) {
    this.adType = adType;
  }

  /**
   * facebook广告位id
   */
  public String fbPlacementId;

  public String getFbPlacementId() {
    return fbPlacementId;
  }

  public void setFbPlacementId(String fbPlacementId) {
    this.fbPlacementId = fbPlacementId;
  }

  /**
   * admob广告位id
   */
  public String adMobUnitId;

  public String getAdMobUnitId() {
    return adMobUnitId;
  }

  public void setAdMobUnitId(String adMobUnitId) {
    this.adMobUnitId = adMobUnitId;
  }

  public String appIdPs;

  public String getAppIdPs() {
    return appIdPs;
  }

  public void setAppIdPs(String appIdPs) {
    this.appIdPs = appIdPs;
  }

  public String referrer;

  public String getReferrer() {
    return referrer;
  }

  public void setReferrer(String referrer) {
    this.referrer = referrer;
  }

  /*
  * 错误消息
  * */
  public String errMsg;

  public String getErrMsg() {
    return errMsg;
  }

  public void setErrMsg(String errMsg) {
    this.errMsg = errMsg;
  }


  public String getPageId() {
    return pageId;
  }

  public void setPageId(String pageId) {
    this.pageId = pageId;
  }

  public String getEventType() {
    return eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

  public String getEventTime() {
    return eventTime;
  }

  public void setEventTime(String eventTime) {
    this.eventTime = eventTime;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getPkgName() {
    return pkgName;
  }

  public void setPkgName(String pkgName) {
    this.pkgName = pkgName;
  }

  public String getResolverResult() {
    return resolverResult;
  }

  public void setResolverResult(String resolverResult) {
    this.resolverResult = resolverResult;
  }

  public String getClickUrl() {
    return clickUrl;
  }

  public void setClickUrl(String clickUrl) {
    this.clickUrl = clickUrl;
  }

  public String getAdSource() {
    return adSource;
  }

  public void setAdSource(String adSource) {
    this.adSource = adSource;
  }

  public String pageId;
  public String eventType;
  public String appId;
  public String pkgName;

  public String resolverResult;

  public String clickUrl;
  public String adSource;

  @Override
  public String toString() {
    // Prints the category field, not getCategory(), and leaves out resolverResult, which is also
    // absent from the builder and the parcel, so it does not survive parcelling.
    return "AdRecord{" +
            "pageId='" + pageId + '\'' +
            ", eventType='" + eventType + '\'' +
            ", eventTime='" + eventTime + '\'' +
            ", appId='" + appId + '\'' +
            ", pkgName='" + pkgName + '\'' +
            ", category='" + category + '\'' +
            ", policyId='" + policyId + '\'' +
            ", adSource='" + adSource + '\'' +
            ", clickUrl='" + clickUrl + '\'' +
            ", timeStamp='" + timeStamp + '\'' +
            ", timeCost='" + timeCost + '\'' +
            ", adType='" + adType + '\'' +
            ", fbPlacementId='" + fbPlacementId + '\'' +
            ", adMobUnitId='" + adMobUnitId + '\'' +
            ", effective='" + effective + '\'' +
            ", appIdPs='" + appIdPs + '\'' +
            ", referrer='" + referrer + '\'' +
            ", errMsg='" + errMsg + '\'' +
            '}';
  }

  public AdRecord() {
    super();
  }

  /**
   * 主构造器，使用建造者模式构造
   */
  public AdRecord(AdRecordBuilder builder) {
    // Copies every builder field except category and resolverResult, which the builder does not
    // have, so category stays as the superclass constructor leaves it.
    super();
    this.pageId = builder.pageId;
    this.eventType = builder.eventType;
    this.eventTime = builder.eventTime;
    this.appId = builder.appId;
    this.pkgName = builder.pkgName;
    this.policyId = builder.policyId;
    this.adSource = builder.adSource;
    this.clickUrl = builder.clickUrl;
    this.timeStamp = builder.timeStamp;
    this.timeCost = builder.timeCost;
    this.adType = builder.adType;
    this.fbPlacementId = builder.fbPlacementId;
    this.adMobUnitId = builder.adMobUnitId;
    this.effective = builder.effective;
    this.appIdPs = builder.appIdPs;
    this.referrer = builder.referrer;
    this.errMsg = builder.errMsg;
  }

  /**
   * Reads in exactly the order writeToParcel writes; effective comes back true only for the int 1,
   * any other value gives false.
   */
  protected AdRecord(Parcel in) {
    pageId = in.readString();
    eventType = in.readString();
    eventTime = in.readString();
    appId = in.readString();
    pkgName = in.readString();
    category = in.readString();
    policyId = in.readString();
    adSource = in.readString();
    clickUrl = in.readString();
    timeStamp = in.readLong();
    timeCost = in.readString();
    adType = in.readString();
    fbPlacementId = in.readString();
    adMobUnitId = in.readString();
    effective = in.readInt() == 1 ? true : false;
    appIdPs = in.readString();
    referrer = in.readString();
    errMsg = in.readString();
  }

  /**
   * Any field added to the class must be written here and read in the parcel constructor at the
   * same position, or every later field is read from the wrong slot.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(pageId);
    dest.writeString(eventType);
    dest.writeString(eventTime);
    dest.writeString(appId);
    dest.writeString(pkgName);
    dest.writeString(category);
    dest.writeString(policyId);
    dest.writeString(adSource);
    dest.writeString(clickUrl);
    dest.writeLong(timeStamp);
    dest.writeString(timeCost);
    dest.writeString(adType);
    dest.writeString(fbPlacementId);
    dest.writeString(adMobUnitId);
    dest.writeInt(effective ? 1 : 0);
    dest.writeString(appIdPs);
    dest.writeString(referrer);
    dest.writeString(errMsg);
  }


  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  /**
   * Lets Android rebuild records from a Parcel, e.g. when one travels inside an Intent extra or
   * Bundle.
   */
  public static final Creator<AdRecord> CREATOR = new Creator<AdRecord>() {
    @Override
    public AdRecord createFromParcel(Parcel in) {
      return new AdRecord(in);
    }

    @Override
    public AdRecord[] newArray(int size) {
      return new AdRecord[size];
    }
  };

  /**
   * 建造者模式Builder
   */
  public final static class AdRecordBuilder {

    public AdRecordBuilder() {
    }

    public String pageId;
    public String eventType;
    public String appId;
    public String pkgName;
    public String policyId;
    public String adSource;
    public String clickUrl;
    public long timeStamp;
    /**
     * timeCost and errMsg have package access only, so code outside this package cannot set them
     * through the builder.
     */
    String timeCost;
    public String adType;
    public String fbPlacementId;
    public String adMobUnitId;
    public String appIdPs;
    public String referrer;
    String errMsg;
    /**
     * Captured when the builder is created, not when build is called, as epoch milliseconds in
     * decimal text.
     */
    public String eventTime = String.valueOf(System.currentTimeMillis());
    public boolean effective = true;

    /**
     * Each call returns a new AdRecord with the builder's current values, so one builder can
     * produce several records.
     */
    public AdRecord build() {
      return new AdRecord(this);
    }
  }

}
