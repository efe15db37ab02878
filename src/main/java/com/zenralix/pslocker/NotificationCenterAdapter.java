/*
 * Feeds a lock-screen RecyclerView with up to three kinds of row: an optional ad at the top, an
 * optional card asking the user to grant notification access, then one row per notification item.
 * Callers push data through setItems and setAd. While the adapter is marked not visible, both are
 * parked in pendingItems and pendingAd and applied together on the next setVisible(true).
 * getItemCount, getItemViewType and the index math in onBindViewHolder all use the same two
 * checks, hasAd and isCenterEnabled, to place those extra rows ahead of the items. Ad rows are
 * built once per ad when the holder is created, and notification rows are filled on bind from
 * either of the two notification types the list may hold.
 */
package com.zenralix.pslocker;

import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenralix.doubleagent.service.statusbar.DALockScreenStatusBarNotification;
import com.zenralix.parallel.screenlock.App;
import com.zenralix.parallel.screenlock.NotificationAccessGuideActivity;
import com.zenralix.parallel.screenlock.NotificationObserverService;
import com.zenralix.parallel.widgets.drawable.RoundedImageView;
import com.taltevel.ads.formats.VMediaView;
import com.taltevel.ads.formats.VNativeAdView;
import com.taltevel.ads.formats.VShimmerLayout;

import java.util.ArrayList;
import java.util.List;

public final class NotificationCenterAdapter extends RecyclerView.Adapter {
    /**
     * The enable card's click handler calls finish on this host after starting the access guide.
     */
    private final PageHost host;
    /**
     * This is the first condition of isCenterEnabled; false hides the enable card whatever the
     * permission state.
     */
    boolean enabled;
    /**
     * Starts true; while false, setItems and setAd park their input instead of changing what is
     * shown.
     */
    private boolean visible = true;
    private List<Parcelable> items = new ArrayList<>();
    /**
     * The ad now shown in row 0; null means there is no ad row, and every row below it moves up by
     * one.
     */
    private AdEntry currentAd;
    /**
     * Latest input received while hidden; a later call replaces an earlier one, so only the newest
     * list and ad are applied on setVisible(true).
     */
    private List<? extends Parcelable> pendingItems;
    private AdEntry pendingAd;
    /**
     * The holder last built for the ad row, kept so dropAdHolder can stop it being reused once the
     * ad changes.
     */
    private RecyclerView.ViewHolder adHolder;

    public NotificationCenterAdapter(PageHost host, boolean enabled) {
        this.host = host;
        this.enabled = enabled;
    }

    /**
     * Turning visible applies the parked list and ad in one notifyDataSetChanged and then clears
     * them; turning hidden only flips the flag, so rows already shown stay as they are.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
        if (this.visible) {
            // The contents are copied here; until now only the caller's list reference was held.
            if (pendingItems != null) {
                items.clear();
                items.addAll(pendingItems);
            }
            if (pendingAd != null) {
                // Drop the old holder before swapping, so the next layout builds a holder for
                // pendingAd.
                dropAdHolder();
                currentAd = pendingAd;
                // track ad show
                AttributionReporter.trackPageAd("event_lockscreen_ad_allow_show", currentAd.ad);
            }
            notifyDataSetChanged();
            pendingItems = null;
            pendingAd = null;
        }
    }

    /**
     * While visible, the list replaces the rows at once; while hidden, it is held as given and
     * copied on the next setVisible(true).
     */
    public final void setItems(List<? extends Parcelable> items) {
        if (visible) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        } else {
            this.pendingItems = items;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is returned only while currentAd is non-null, so currentAd.ad is safe to read
        // here. The ad is fixed when the holder is made, since binding a type-1 row does nothing;
        // a new ad drops this holder (dropAdHolder), so the next layout makes one for it.
        if (viewType == 1) {
            // Wraps the inflated ad layout in a full-width vertical container with the rounded
            // background; that container becomes the holder's itemView.
            LinearLayout container = new LinearLayout(parent.getContext());
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT));
            container.setOrientation(LinearLayout.VERTICAL);
            container.setBackgroundResource(R.drawable.ls_ad_round_rect_shape);
            View adLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.lockscreen_ad_layout, parent,
                    false);
            container.addView(adLayout, adLayout.getLayoutParams());
            return adHolder = new AdViewHolder(currentAd.ad, currentAd.adItems, container, adLayout);
        } else {
            // Every other view type, including the enable card, shares the notification row
            // layout; binding decides which content it shows.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .ls_notification_item_layout, parent, false);
            return new NotificationViewHolder(root);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Lets code that holds only the row view reach its holder through getTag.
        holder.itemView.setTag(holder);
        switch (getItemViewType(position)) {
            case 1:
                break;

            // The enable card reuses the notification layout: it hides the time, shows the enable
            // button and marks the holder STATE_ENABLE.
            case 3: {
                final NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
                viewHolder.state = NotificationViewHolder.STATE_ENABLE;
                viewHolder.iconView.setImageResource(R.drawable.ic_enable_ls_ntf);
                viewHolder.titleView.setText(R.string.ls_ntf_enable_notifications_title);
                viewHolder.contentView.setText(R.string.ls_ntf_enable_notifications_desc);
                viewHolder.timeView.setVisibility(View.INVISIBLE);
                viewHolder.enableButton.setVisibility(View.VISIBLE);
                viewHolder.enableButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Opens the system notification-listener settings, then after 200 ms
                        // starts the access guide on top and finishes the host; an exception from
                        // the first startActivity, such as no matching settings screen, is only
                        // printed.
                        try {
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            // NEW_TASK is set because the view's context need not be an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            v.getContext().startActivity(intent);
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(v.getContext(), NotificationAccessGuideActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    v.getContext().startActivity(intent);
                                    host.finish();
                                }
                            }, 200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            break;
            case 5: {
                final NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
                // Converts the adapter position to an items index by removing the rows above it.
                // With both the ad and the card shown, position 2 maps to items[0]; with neither
                // shown, position 2 maps to items[2].
                int index = position;
                if (hasAd()) {
                    index--;
                }
                if (isCenterEnabled()) {
                    index--;
                }
                Object item = items.get(index);
                if (item instanceof DALockScreenStatusBarNotification) {
                    DALockScreenStatusBarNotification notification = (DALockScreenStatusBarNotification) item;
                    // Reset before filling, so a recycled holder keeps no state from its earlier
                    // row.
                    viewHolder.reset();
                    viewHolder.lockNotification = notification;
                    // Entries flagged ongoing or no-clear start in STATE_EXPANED; all others start
                    // in STATE_IDLE.
                    viewHolder.state = (notification.notification.flags & Notification.FLAG_ONGOING_EVENT) == 0 &&
                            (notification.notification.flags & Notification.FLAG_NO_CLEAR) == 0
                            ? NotificationViewHolder.STATE_IDLE
                            : NotificationViewHolder.STATE_EXPANED;
                    Drawable icon = NotificationUtils.getNotificationIcon(notification);
                    CharSequence title = NotificationUtils.getTitle(notification.notification);
                    // Title and text may come back null when the extras lack the key, and setText
                    // shows null as empty.
                    String titleText = title == null ? null : title.toString();
                    CharSequence text = NotificationUtils.getText(notification.notification);
                    String contentText = text == null ? null : text.toString();
                    String timeText = NotificationUtils.formatTime(notification.postTime);
                    viewHolder.iconView.setImageDrawable(icon);
                    viewHolder.titleView.setText(titleText);
                    viewHolder.contentView.setText(contentText);
                    viewHolder.contentView.setMaxLines(1);
                    viewHolder.timeView.setText(timeText);
                } else if (item instanceof StatusBarNotification) {
                    StatusBarNotification notification = (StatusBarNotification) item;
                    viewHolder.reset();
                    viewHolder.notification = notification;
                    // isClearable is false for ongoing or no-clear notifications, which gives the
                    // same split as the branch above.
                    viewHolder.state = notification.isClearable()
                            ? NotificationViewHolder.STATE_IDLE
                            : NotificationViewHolder.STATE_EXPANED;
                    // Unlike the cached branch, getIcon prefers the notification's small icon on
                    // Android M and later.
                    Drawable icon = NotificationUtils.getIcon(notification);
                    CharSequence title = NotificationUtils.getTitle(notification.getNotification());
                    String titleText = title == null ? null : title.toString();
                    CharSequence text = NotificationUtils.getText(notification.getNotification());
                    String contentText = text == null ? null : text.toString();
                    String timeText = NotificationUtils.formatTime(notification.getPostTime());
                    viewHolder.iconView.setImageDrawable(icon);
                    viewHolder.titleView.setText(titleText);
                    viewHolder.contentView.setText(contentText);
                    viewHolder.contentView.setMaxLines(1);
                    viewHolder.timeView.setText(timeText);
                }
            }
            break;
        }
    }

    @Override
    public final int getItemCount() {
        // Adds one extra row each for the ad and the enable card ahead of the items; for example,
        // 3 items with both extras give 5 rows.
        int count = items.size();
        if (hasAd()) {
            count++;
        }
        if (isCenterEnabled()) {
            count++;
        }
        return count;
    }

    private boolean hasAd() {
        return currentAd != null;
    }

    /**
     * The card shows only when enabled is set, PermissionUtil reports support, the count stored
     * under lock_screen_notification_center_launch_count is 5 or less, and either no restriction
     * applies or notification access is still off; a count of 6 hides it. This is evaluated on
     * every call, so row counts and positions follow the current state.
     */
    public final boolean isCenterEnabled() {
        return enabled && PermissionUtil.isSupported() && (
                !PermissionUtil.isRestricted() || !NotificationObserverService.isNotificationAccessEnabled())
                && ConfigPreferences.getInstance().getIntValue("lock_screen_notification_center_launch_count")
                <= 5;
    }

    /** The ad row's holder shows the ad it was made for: it is not reused for another. */
    private void dropAdHolder() {
        // setIsRecyclable(false) keeps RecyclerView from handing this holder out again.
        if (adHolder != null) {
            adHolder.setIsRecyclable(false);
            adHolder = null;
        }
    }

    /**
     * While visible the ad is shown and reported at once; while hidden it is parked in pendingAd
     * until the next setVisible(true).
     */
    public final void setAd(AdEntry ad) {
        if (visible) {
            // track ad show
            AttributionReporter.trackPageAd("event_lockscreen_ad_show_now", ad.ad);
            dropAdHolder();
            currentAd = ad;
            // A full refresh is needed, since adding an ad can move every row down by one.
            notifyDataSetChanged();
        } else {
            pendingAd = ad;
        }
    }

    // 1: ad on top, 3: enable-notifications card, 5: notification item
    @Override
    public final int getItemViewType(int position) {
        // The ad, when present, always takes position 0, which pushes the card to position 1.
        if (currentAd != null && position == 0) {
            return 1;
        } else {
            if (isCenterEnabled() && position == (currentAd != null ? 1 : 0)) {
                return 3;
            }
            return 5;
        }
    }

    /**
     * Builds the ad row once: it finds the views inside the inflated layout, wires them into a
     * VNativeAdView, adjusts them for the ad's source, reports the show, and puts the native ad
     * view in place of the ad_content group.
     */
    static final class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(AdItem ad, List<NotificationModel.NotificationItem> adItems, View rootView, View adView) {
            super(rootView);
            ViewGroup adContent = (ViewGroup) rootView.findViewById(R.id.ad_content);
            ImageView ivBanner = (ImageView) rootView.findViewById(R.id.iv_banner);
            TextView tvAdSign = (TextView) rootView.findViewById(R.id.inset_ad_sign);
            rootView.findViewById(R.id.admob_ad_sign);
            View cvLogo = rootView.findViewById(R.id.cv_logo);
            RoundedImageView ivIcon = (RoundedImageView) rootView.findViewById(R.id.iv_icon);
            TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            rootView.findViewById(R.id.desc_layout);
            TextView tvDescription = (TextView) rootView.findViewById(R.id.tv_description);
            View ratingLayout = rootView.findViewById(R.id.rating_layout);
            RatingBar rbStars = (RatingBar) rootView.findViewById(R.id.rb_stars);
            TextView tvAction = (TextView) rootView.findViewById(R.id.btn_action);
            View gpStar = rootView.findViewById(R.id.gp_star);
            rootView.findViewById(R.id.iv_fb_logo);
            rootView.findViewById(R.id.ll_text);
            VMediaView mvFb = (VMediaView) rootView.findViewById(R.id.mv_fb);
            VShimmerLayout btnHighlight = (VShimmerLayout) rootView.findViewById(R.id.btn_highlight);

            rootView.findViewById(R.id.content_layout);

            tvTitle.setTextColor(rootView.getResources().getColor(R.color.white_a90));
            tvDescription.setTextColor(rootView.getResources().getColor(R.color.white_a90));

            // The banner width is the screen width in dp minus 8 on each side, turned back into
            // pixels for withImageView; if pxToDp gives 411, the banner is 395 dp wide.
            DisplayMetrics metrics = App.getInstance().getResources().getDisplayMetrics();
            int containerWidth = metrics.widthPixels;
            int padding = 8;
            int bannerWidthDp = DeviceCapability.pxToDp(adView.getContext(), containerWidth) - padding * 2;

            VNativeAdView nativeAdView = new VNativeAdView(adView.getContext());
            nativeAdView.withContainerView(adContent);
            nativeAdView.withTitleView(tvTitle);
            nativeAdView.withBodyView(tvDescription);
            nativeAdView.withIconView(ivIcon);
            nativeAdView.withImageView(ivBanner, DeviceCapability.dpToPx(adView.getContext(), bannerWidthDp), 0);
            nativeAdView.withCtaView(tvAction);
            nativeAdView.withShimmerLayout(btnHighlight);
            // The rating group may be absent from the layout, hence the null check; the stars and
            // the gp_star view below are hidden outright.
            if (ratingLayout != null) {
                ratingLayout.setVisibility(View.GONE);
            }
            // Per-source adjustments: source 4 hides the logo, source 10 adds 8 dp of top padding,
            // source 3 puts adObject into the media view and hides the banner, and source 23 hides
            // the ad sign.
            if (ad.source == 4) {
                cvLogo.setVisibility(View.GONE);
            }
            if (ad.source == 10) {
                rootView.setPadding(0, DeviceCapability.dpToPx(App.getInstance(), 8), 0, 0);
            }
            tvDescription.setVisibility(View.VISIBLE);
            gpStar.setVisibility(View.GONE);
            rbStars.setVisibility(View.GONE);
            tvAdSign.setVisibility(View.VISIBLE);
            switch (ad.source) {
                case 3:
                    // If the media view throws on adObject, the exception is swallowed and the
                    // static banner stays visible.
                    try {
                        mvFb.setNativeAd(ad.adObject);
                        nativeAdView.withMediaView(mvFb);
                        ivBanner.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                    break;
                case 23:
                    tvAdSign.setVisibility(View.GONE);
                    break;
            }

            // track ad show
            AttributionReporter.trackPageAd("event_lockscreen_ad_show", ad);
            // Swaps ad_content for the native ad view at the same child index. If ad_content is
            // not a direct child of the root, indexOfChild gives -1, removeView leaves the tree
            // unchanged and addView appends the view at the end.
            ViewGroup rootContainer = (ViewGroup) rootView;
            int index = rootContainer.indexOfChild(adContent);
            rootContainer.removeView(adContent);
            nativeAdView.setNativeAd(ad);
            rootContainer.addView(nativeAdView, index);
        }
    }

    /**
     * Holder for notification rows and the enable card; state records the row's mode as one of the
     * three constants. After a notification bind, only the field matching the item's type is
     * non-null.
     */
    static final class NotificationViewHolder extends RecyclerView.ViewHolder {
        private static final int STATE_IDLE = 6;
        private static final int STATE_EXPANED = 4;
        private static final int STATE_ENABLE = 2;

        StatusBarNotification notification;
        DALockScreenStatusBarNotification lockNotification;

        ViewGroup container;
        TextView openButton;
        TextView deleteButton;
        ImageView iconView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        Button enableButton;

        int state = STATE_IDLE;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.rl_layout);
            openButton = (TextView) itemView.findViewById(R.id.tv_open);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            enableButton = (Button) itemView.findViewById(R.id.btn_enable);
        }

        /**
         * Returns a recycled holder to a blank row: idle state, open and delete buttons hidden,
         * the container scrolled back to x = 0 with y kept, and both notification references
         * cleared.
         */
        final void reset() {
            state = STATE_IDLE;
            openButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            container.scrollTo(0, container.getScrollY());
            notification = null;
            lockNotification = null;
        }

    }

    /**
     * Bundles an ad with the items and touch listener handed in alongside it; onCreateViewHolder
     * passes ad and adItems to AdViewHolder.
     */
    static final class AdEntry {
        public List<NotificationModel.NotificationItem> adItems;
        public AdItem ad;
        public PagerTouchListener touchListener;

        public AdEntry(AdItem ad, List<NotificationModel.NotificationItem> adItems, PagerTouchListener touchListener) {
            this.ad = ad;
            this.adItems = adItems;
            this.touchListener = touchListener;
        }
    }
}
