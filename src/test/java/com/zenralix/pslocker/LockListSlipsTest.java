package com.zenralix.pslocker;

import android.app.Notification;
import android.content.Context;
import android.graphics.Rect;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenralix.parallel.widgets.DividerItemDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LockListSlipsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Sets an unexpired ad policy with ads off, so no ad row comes into the lock screen's lists; returns the one it replaced. */
    public static Object adsOff(Object policy) {
        // The previous policy is returned so the caller can hand it back. A null handed back does
        // not restore null: it installs a fresh off policy.
        Object before = AdPolicyManager.policy;
        if (policy == null) {
            // A new AdConfig, with no pages, gives the lock screen no ad rows.
            AdConfig off = new AdConfig();
            // Long.MAX_VALUE means this policy never counts as expired.
            off.expireTime = Long.MAX_VALUE;
            policy = off;
        }
        AdPolicyManager.policy = (AdConfig) policy;
        return before;
    }

    /** An unexpired ad policy read from the server's JSON, for adsOff to set. */
    public static Object policy(String json) {
        AdConfig policy = PolicyJson.parsePolicy(json);
        // The expiry is pinned as in adsOff, so the parsed policy stays in force.
        policy.expireTime = Long.MAX_VALUE;
        return policy;
    }

    /** With the "enable" card and no ad, the card is row 0 and the first notification row 1. */
    @Test
    public void enableCardTakesOneRowOnly() {
        // Starts from empty preferences, the state in which the enable card is expected to show.
        ConfigPreferences.getInstance().edit().clear().commit();
        NotificationCenterAdapter adapter = new NotificationCenterAdapter(null, true);
        adapter.setItems(Collections.singletonList(new StatusBarNotification("p", "p", 1, null, 0, 0, 0,
                new Notification(), Process.myUserHandle(), 0)));
        assertEquals(2, adapter.getItemCount());
        // View type 3 is the enable card and 5 is a notification row.
        assertEquals(3, adapter.getItemViewType(0));
        assertEquals(5, adapter.getItemViewType(1));
    }

    /** A second ad, set while the first one's row is shown, takes that row's place. */
    @Test
    public void newAdReplacesTheShownAdRow() throws Exception {
        // The ad row reports its show: a fresh events policy keeps that from refreshing it.
        NetworkLayerTest.serveEventPolicy("{\"status\":0,\"ttl\":24,\"policy\":{\"biEvents\":[],\"serverEvents\":[]}}");
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        NotificationCenterAdapter adapter = new NotificationCenterAdapter(null, false);
        adapter.setVisible(true);
        list.setAdapter(adapter);
        for (String headline : new String[] {"First offer", "Second offer"}) {
            adapter.setAd(new NotificationCenterAdapter.AdEntry(new AdItem.Builder().setSource(7).setHeadline(headline).ad, null, null));
            // The list has no window, so it is measured and laid out by hand each round to rebind
            // row 0.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Row 0 shows the latest headline, so the second ad took the first one's row.
            assertEquals(headline, ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        }
    }

    /** Rows after the first are pushed down by the divider's height (1dp). */
    @Test
    public void dividerOffsetsRowsByItsHeight() {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(app)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // These are raw specs: 100 carries mode bits 0, so both are UNSPECIFIED with size 100.
        list.measure(100, 100);
        list.layout(0, 0, 100, 100);
        Rect offsets = new Rect();
        // Child 1 is used because the first row gets no top offset. The state argument is null.
        new DividerItemDecoration(0xFF000000, true, true).getItemOffsets(offsets, list.getChildAt(1), list, null);
        // The expected value is the divider dimension in pixels.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.list_item_divider_height), offsets.top);
    }
}
