/*
 * Holds one record in the resolveRecords category, filled only by copying from a
 * ResolveRecordBuilder. The builder's eventTime defaults to the moment the builder was made. Step
 * is a separate value type whose toJsonObject turns its own declared fields into JSON by
 * reflection; the record's steps field is a plain string.
 */
package com.taltevel.ads.internal.track.business;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ResolveRecord extends BaseRecord implements JSONConstants {
  public String eventType;
  public String appId;
  public String pkgName;
  public String appIdPs;
  public String clickUrl;
  public String adSource;
  public String pageId;
  public String steps;

  @Override
  public String getCategory() {
    return "resolveRecords";
  }

  /**
   * Copies each public builder field; eventTime goes into the inherited field, so a record made
   * from a fresh builder carries the builder's creation time.
   */
  public ResolveRecord(ResolveRecordBuilder builder) {
    this.eventType = builder.eventType;
    this.appId = builder.appId;
    this.appIdPs = builder.appIdPs;
    this.adSource = builder.adSource;
    this.eventTime = builder.eventTime;
    this.clickUrl = builder.clickUrl;
    this.pkgName = builder.pkgName;
    this.pageId = builder.pageId;
    this.steps = builder.steps;
  }

  public final static class ResolveRecordBuilder {
    public String eventType;
    public String appId;
    public String pkgName;
    public String appIdPs;
    public String clickUrl;
    public String adSource;
    /**
     * Epoch milliseconds as decimal text, taken when the builder is constructed.
     */
    public String eventTime = String.valueOf(System.currentTimeMillis());
    private boolean enabled = true;
    public String pageId;
    public String steps;

    public ResolveRecordBuilder() {
    }




  }

  public static class Step implements JSONConstants {
    String url;
    long timeCost;
    int httpCode;

    public String getUrl() {
      return url;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public long getTimeCost() {
      return timeCost;
    }

    public void setTimeCost(long timeCost) {
      this.timeCost = timeCost;
    }

    public int getHttpCode() {
      return httpCode;
    }

    public void setHttpCode(int httpCode) {
      this.httpCode = httpCode;
    }

    public String toJsonString() {
      return toJsonObject().toString();
    }

    public JSONObject toJsonObject() {
      JSONObject jsonObject = new JSONObject();
      // getDeclaredFields sees only fields of the runtime class itself, so a subclass of Step
      // would serialise its own fields and not url, timeCost or httpCode. For example url "u",
      // timeCost 120, httpCode 200 give an object with those three keys, in no guaranteed order.
      Field[] declaredFields = getClass().getDeclaredFields();
      try {
        for (Field field : declaredFields) {
          field.setAccessible(true);
            // With org.json a null value removes the key, so a null url is absent from the output;
            // an exception ends the loop and the partly filled object is still returned.
            jsonObject.put(field.getName(), field.get(this));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      return jsonObject;
    }

    @Override
    public String toString() {
      return toJsonString();
    }
  }
}
