package com.zenralix.pslocker;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.taltevel.ads.internal.track.business.ResolveRecord;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves an offer's click URL: follows its redirects off the UI thread, recording each step,
 * until it reaches a store link, and answers on the UI thread.
 */
public final class ResolveRequest {
    public final String clickUrl;
    public final List<ResolveRecord.Step> steps = new ArrayList<>();
    private final int timeoutMs;
    private final ResolveCallback callback;

    /** timeoutMs bounds each step's connect and read; 0 means 10 s. */
    public ResolveRequest(String clickUrl, int timeoutMs, ResolveCallback callback) {
        this.clickUrl = clickUrl;
        // Any value not above 0, negative included, becomes 10000 ms.
        this.timeoutMs = timeoutMs > 0 ? timeoutMs : 10000;
        this.callback = callback;
    }

    public void start() {
        ExecutorManager.getWorkerPool().execute(() -> {
            String url = clickUrl;
            Uri store = null;
            // At most 10 requests are made. A longer chain stops and reports the last URL reached
            // as not found.
            for (int hop = 0; hop < 10 && url != null && store == null; hop++) {
                Uri uri = Uri.parse(url);
                // A market: link or a play.google.com URL ends the chain without being requested.
                if ("market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost())) {
                    store = uri;
                    break;
                }
                ResolveRecord.Step step = new ResolveRecord.Step();
                step.setUrl(url);
                long start = SystemClock.elapsedRealtime();
                String next = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Redirects are followed step by step, so each one is timed and recorded.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(timeoutMs);
                    connection.setReadTimeout(timeoutMs);
                    step.setHttpCode(connection.getResponseCode());
                    String location = connection.getHeaderField("Location");
                    // A relative Location is resolved against the current URL. A response without
                    // Location ends the chain.
                    next = location != null ? java.net.URI.create(url).resolve(location).toString() : null;
                    connection.disconnect();
                } catch (Exception ignored) {
                    // An unreachable step ends the chain where it stands.
                }
                // Failed steps are recorded too, with their time and whatever fields were set.
                step.setTimeCost(SystemClock.elapsedRealtime() - start);
                steps.add(step);
                url = next;
            }
            final Uri offerUri = store != null ? store : (url != null ? Uri.parse(url) : null);
            final String packageName = store != null ? store.getQueryParameter("id") : null;
            final boolean found = store != null;
            // noResolveProgressForSure is true only when the first URL was already a store link,
            // since no step was recorded.
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.onResolved(this, found, offerUri, packageName, found && steps.isEmpty()));
        });
    }

    public interface ResolveCallback {
        /**
         * needOfferStore: the click ends in a store link, offerUri; realPackageName is its app;
         * noResolveProgressForSure: the click URL was a store link already.
         */
        void onResolved(ResolveRequest request, boolean needOfferStore, Uri offerUri, String realPackageName,
                        boolean noResolveProgressForSure);
    }
}
