/*
 * Binder plumbing for the notification callback. A receiver extends Stub, whose onTransact unpacks
 * each incoming parcel and calls one of the two methods. asInterface gives a caller either that
 * local object or a Proxy that packs the same arguments into parcels. Both calls are one-way: the
 * Proxy sends with FLAG_ONEWAY and no reply parcel, so the sender does not wait and gets nothing
 * back. Stub and Proxy must agree on the descriptor, the transaction codes and the parcel layout:
 * a 1/0 presence int before a single notification, and a typed list for the update.
 */
package com.zenralix.pslocker;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zenralix.doubleagent.service.statusbar.DALockScreenStatusBarNotification;

import java.util.List;

/**
 * The callback the companion app's provider calls when its notifications change; the binder
 * interface aidl would generate from
 * {@code oneway interface NotificationListener { void onNotificationPosted(in DALockScreenStatusBarNotification n);
 * void onNotificationsUpdated(in List<DALockScreenStatusBarNotification> list); }}.
 */
public interface NotificationListener extends IInterface {
    void onNotificationPosted(DALockScreenStatusBarNotification notification) throws RemoteException;

    void onNotificationsUpdated(List<DALockScreenStatusBarNotification> notifications) throws RemoteException;

    abstract class Stub extends Binder implements NotificationListener {
        /**
         * Every parcel starts with this token, and the receiving side checks it, so both processes
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.zenralix.pslocker.NotificationListener";
        /**
         * The codes start at FIRST_CALL_TRANSACTION and follow method order, so reordering them
         * breaks callers built against the old numbering.
         */
        static final int TRANSACTION_onNotificationPosted = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onNotificationsUpdated = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface finds it when the
            // binder is used in its own process.
            attachInterface(this, DESCRIPTOR);
        }

        public static NotificationListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the object is returned itself and calls skip parceling; a binder
            // from another process is wrapped in a Proxy.
            return local instanceof NotificationListener ? (NotificationListener) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // The framework asks for the descriptor with this code; no arguments are read.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onNotificationPosted:
                    // Reads the token written by writeInterfaceToken and throws SecurityException
                    // if it differs.
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero int means a notification follows, while 0 delivers null, mirroring
                    // the Proxy's write.
                    onNotificationPosted(data.readInt() != 0
                            ? DALockScreenStatusBarNotification.CREATOR.createFromParcel(data) : null);
                    return true;
                case TRANSACTION_onNotificationsUpdated:
                    data.enforceInterface(DESCRIPTOR);
                    // A list written as null comes back as null here, so implementations must
                    // accept a null list.
                    onNotificationsUpdated(data.createTypedArrayList(DALockScreenStatusBarNotification.CREATOR));
                    return true;
                default:
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements NotificationListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Hands back the remote binder, so passing the Proxy on shares the same remote
                // object.
                return remote;
            }

            @Override
            public void onNotificationPosted(DALockScreenStatusBarNotification notification) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (notification != null) {
                        data.writeInt(1);
                        notification.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The reply parcel is null because a one-way call returns at once with no
                    // result.
                    remote.transact(TRANSACTION_onNotificationPosted, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled in finally, so it is freed even when transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onNotificationsUpdated(List<DALockScreenStatusBarNotification> notifications) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(notifications);
                    remote.transact(TRANSACTION_onNotificationsUpdated, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
