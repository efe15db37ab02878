/*
 * Holds one notification, with its tag, package and post time, as a Parcelable so it can cross
 * processes. writeToParcel and createFromParcel must use the same field order: tag, package,
 * notification, time. Adding a field means changing both in step.
 */
package com.zenralix.doubleagent.service.statusbar;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification posted by an app inside the companion app, as its provider hands it over.
 */
public final class DALockScreenStatusBarNotification implements Parcelable {
    public String tag;
    public String packageName;
    public Notification notification;
    public long postTime;

    public DALockScreenStatusBarNotification(String tag, String packageName, Notification notification, long postTime) {
        this.tag = tag;
        this.packageName = packageName;
        this.notification = notification;
        this.postTime = postTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeString(packageName);
        dest.writeParcelable(notification, flags);
        dest.writeLong(postTime);
    }

    public static final Creator<DALockScreenStatusBarNotification> CREATOR = new Creator<DALockScreenStatusBarNotification>() {
        @Override
        public DALockScreenStatusBarNotification createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in the same order as the
            // writes. The framework's class loader is used for the Notification.
            return new DALockScreenStatusBarNotification(in.readString(), in.readString(),
                    in.<Notification>readParcelable(Notification.class.getClassLoader()), in.readLong());
        }

        @Override
        public DALockScreenStatusBarNotification[] newArray(int size) {
            return new DALockScreenStatusBarNotification[size];
        }
    };
}
