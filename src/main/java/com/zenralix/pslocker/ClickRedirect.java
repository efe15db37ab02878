/*
 * Opens a URL held in the static pendingUrl when ClickReceiver gets a broadcast. It starts an
 * ACTION_VIEW activity for the URL in a new task and then clears pendingUrl, so each stored URL is
 * opened at most once. An empty value makes the broadcast a no-op.
 */
package com.zenralix.pslocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class ClickRedirect {

    public static BroadcastReceiver clickReceiver;
    public static String pendingUrl;

    public static final class ClickReceiver extends BroadcastReceiver {
        public ClickReceiver() {
            super();
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if(TextUtils.isEmpty(pendingUrl)){
                return;
            }

            final String url = pendingUrl;

            if (!TextUtils.isEmpty(url)) {
                try {
                    final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setData(Uri.parse(url));
                    // NEW_TASK is needed because a receiver's context is not an Activity.
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(viewIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pendingUrl = null;

        }
    }
}
