/*
 * Listens for DownloadManager completion broadcasts and opens each finished download whose MIME
 * type is an APK with an ACTION_VIEW intent, so the package installer takes over.
 */
package com.zenralix.pslocker;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Hands each finished APK download of this app to the package installer; the install that follows
 * reaches AdInstallReceiver as PACKAGE_ADDED.
 */
public final class DownloadObserver extends BroadcastReceiver {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Holds the one registered receiver; once it is non-null, register does nothing more.
     */
    private static DownloadObserver instance;

    /**
     * Registers once per process; later calls do nothing.
     */
    public static synchronized void register(Context context) {
        if (instance == null) {
            instance = new DownloadObserver();
            context.registerReceiver(instance, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A value of -1 means the broadcast carried no download id.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Any other file type, or an id with no known type (null), stops here.
        if (id == -1L || manager == null || !APK_TYPE.equals(manager.getMimeTypeForDownloadedFile(id))) {
            return;
        }
        // The URI is null when the downloaded file is not available, for example after a failed
        // download.
        Uri apk = manager.getUriForDownloadedFile(id);
        if (apk != null) {
            // A receiver's context is not an Activity, so NEW_TASK is needed; the URI grant lets
            // the installer read the content URI.
            context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(apk, APK_TYPE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }
}
