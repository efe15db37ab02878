/*
 * Runs the lock-screen notification center page. It shows either a notification page, with a strip
 * of running apps and a swipeable notification list, or an info page with a start button, and
 * updateState picks one from AppSupportResolver's support status. Notification changes reach the
 * page through a listener registered with a content provider in onActivityCreated. Its callbacks
 * post to a main-thread handler, which rebuilds the list through refreshNotificationList.
 * SwipeTouchListener reports row drags and their results back here: a left swipe cancels the
 * notification and a right swipe fires its intent. An optional native ad is requested when the
 * notification page first appears and is released in onStop.
 */
package com.zenralix.pslocker;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.doubleagent.service.statusbar.DALockScreenStatusBarNotification;
import com.zenralix.parallel.screenlock.App;
import com.zenralix.parallel.screenlock.LockScreenActivityImpl;
import com.zenralix.parallel.screenlock.SettingsActivity;
import com.zenralix.parallel.widgets.DividerItemDecoration;
import com.zenralix.parallel.widgets.ParallelIconView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class NotificationCenterPage extends BaseFragment implements View.OnClickListener {
    TextView tipsText;
    RecyclerView notificationList;

    private View notificationPage;
    private View infoPage;
    private Button startButton;
    private ImageView moreIcon;
    private ImageView arrowDownIcon;
    private RecyclerView runningList;

    // running app related fields.
    private RunningAppsAdapter runningAdapter;

    private PageAdLoader nativeAdLoader;
    /**
     * Loader and ad are both set by updateState and both cleared in onStop. A non-null nativeAd
     * keeps the list visible even with no notifications, and it stops updateState from requesting
     * another ad.
     */
    AdItem nativeAd;

    /**
     * Binder callbacks from the listener may arrive off the main thread, so they only post an
     * empty message. The list is then rebuilt on the main looper, where views may be changed.
     * Several quick callbacks queue several refreshes, and each one reloads the whole list.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            refreshNotificationList();
        }
    };

    /**
     * Both callbacks ignore their payload and only trigger a full refresh, since
     * refreshNotificationList fetches the active notifications itself.
     */
    private NotificationListener listener = new NotificationListener.Stub() {
        @Override
        public void onNotificationPosted(DALockScreenStatusBarNotification lsNotification)
                throws RemoteException {
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onNotificationsUpdated(List<DALockScreenStatusBarNotification> lsNotificationList)
                throws RemoteException {
            handler.sendEmptyMessage(0);
        }
    };

    public NotificationCenterPage(PageHost pageHost) {
        super(pageHost);
    }

    List<NotificationModel.NotificationItem> notifications = new ArrayList<>();
    /**
     * Both clients are copied from ServiceLocator when the page is constructed, so a later
     * reassignment of those locator fields does not reach this page.
     */
    NotificationClient notificationClient = ServiceLocator.notificationClient;
    RunningAppProvider launchClient = ServiceLocator.runningAppProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views; adapters, listeners and the initial state are set in
        // onActivityCreated, which runs after this.
        View view = inflater.inflate(R.layout.ls_notification_layout, container, false);
        notificationPage = view.findViewById(R.id.notification_page);
        infoPage = view.findViewById(R.id.ps_info_page);
        tipsText = (TextView) view.findViewById(R.id.tv_tips);
        moreIcon = (ImageView) view.findViewById(R.id.iv_more);
        startButton = (Button) view.findViewById(R.id.btn_start);
        arrowDownIcon = (ImageView) view.findViewById(R.id.iv_arrow_down);
        runningList = (RecyclerView) view.findViewById(R.id.rv_running_list);
        notificationList = (RecyclerView) view.findViewById(R.id.rv_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Horizontal strip of running apps, filled by loadRunningApps.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        runningList.setLayoutManager(linearLayoutManager);
        runningAdapter = new RunningAppsAdapter(getContext());
        runningList.setAdapter(runningAdapter);
        // Swipe types: 2 = swiped left (delete), 4 = swiped right (open), 8 = back at rest.
        SwipeTouchListener swipeTouchListener = new SwipeTouchListener(getContext(), new SwipeTouchListener.SwipeCallback() {
            // Each drag step calls the adapter's setVisible(false), and onSwipeSettled calls
            // setVisible(true) when the row settles.
            @Override
            public void onSwipeMoved(NotificationCenterAdapter.NotificationViewHolder holder, int swipeType, float offset, boolean committable) {
                ((NotificationCenterAdapter) notificationList.getAdapter()).setVisible(false);
                // For a left drag the offset is the negated scroll and so is negative, hence
                // Math.abs. The delete button fades in over its own width: with a 120 px button
                // and an offset of -60 the alpha is 0.5, and anything past 120 px stays at 1.
                if (swipeType == 2) {
                    if (committable) {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                        holder.openButton.setVisibility(View.INVISIBLE);
                        float progress = Math.max(0, Math.min(1.f, Math.abs(offset) / holder.deleteButton.getWidth()));
                        holder.deleteButton.setAlpha(progress);
                    } else {
                        // A row that cannot be deleted is dragged with resistance and shows
                        // neither button.
                        holder.deleteButton.setVisibility(View.INVISIBLE);
                        holder.openButton.setVisibility(View.INVISIBLE);
                    }
                } else if (swipeType == 4) {
                    // Mirrors the delete case, with a positive offset and the open button.
                    if (committable) {
                        holder.openButton.setVisibility(View.VISIBLE);
                        holder.deleteButton.setVisibility(View.INVISIBLE);
                        float progress = Math.max(0, Math.min(1.f, offset / holder.openButton.getWidth()));
                        holder.openButton.setAlpha(progress);
                    } else {
                        holder.openButton.setVisibility(View.INVISIBLE);
                        holder.deleteButton.setVisibility(View.INVISIBLE);
                    }
                } else if (swipeType == 8) {
                    holder.openButton.setVisibility(View.INVISIBLE);
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSwipeSettled(NotificationCenterAdapter.NotificationViewHolder swipedHolder, int swipeType) {
                ((NotificationCenterAdapter) notificationList.getAdapter()).setVisible(true);
                // At rest, after a drag released short of the threshold or after the open hint
                // animation, both buttons go hidden.
                if (swipeType == 8) {
                    swipedHolder.openButton.setVisibility(View.INVISIBLE);
                    swipedHolder.deleteButton.setVisibility(View.INVISIBLE);
                }

                DALockScreenStatusBarNotification notification = swipedHolder.lockNotification;
                // Cancels the notification through the provider by its tag. If that call throws,
                // the list is still refreshed and the event is still tracked.
                if (swipeType == 2) {
                    String tag = notification.tag;
                    try {
                        notificationClient.resolver.call(notificationClient.uri, "cancel_notification", tag, null);
                    } catch (Throwable e) {
                        // no op.
                    }
                    refreshNotificationList();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("action", "delete");
                    params.put("package", notification.packageName);
                    AttributionReporter.trackEventMap("event_inner_notification_swipe", params);
                } else if (swipeType == 4) {
                    // Prefers the content intent and falls back to the full-screen intent. If both
                    // are null, nothing is sent, but the event is still tracked and the page still
                    // finishes.
                    Notification notif = notification.notification;
                    PendingIntent contentIntent = (notif.contentIntent != null) ?
                            notif.contentIntent : notif.fullScreenIntent;
                    if (contentIntent != null) {
                        try {
                            contentIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            // no op.
                        }
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("action", "open");
                    params.put("package", notification.packageName);
                    AttributionReporter.trackEventMap("event_inner_notification_swipe", params);
                    finish();
                }
            }
        });
        notificationList.addOnItemTouchListener(swipeTouchListener);
        final LinearLayoutManager verticalLinearLayoutManager = new LinearLayoutManager(getContext());
        notificationList.setLayoutManager(verticalLinearLayoutManager);
        Resources resources = getContext().getResources();
        final DividerItemDecoration decoration = new DividerItemDecoration(resources.getColor(R.color.ls_notification_center_divider_color), true, true);
        notificationList.addItemDecoration(decoration);
        NotificationCenterAdapter adapter = new NotificationCenterAdapter(host, false);
        notificationList.setAdapter(adapter);
        notificationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When scrolling down, the arrow hides once the last adapter position is on
                // screen. With 10 items, the first visible at position 6 and 4 children attached,
                // n is 10 and the arrow goes invisible. Scrolling up always shows it again.
                if (dy > 0) {
                    int n = verticalLinearLayoutManager.getChildCount() + verticalLinearLayoutManager.findFirstVisibleItemPosition();
                    boolean tail = verticalLinearLayoutManager.getItemCount() <= n;
                    arrowDownIcon.setVisibility(tail ? View.INVISIBLE : View.VISIBLE);
                } else if (dy < 0) {
                    arrowDownIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        moreIcon.setOnClickListener(this);
        startButton.setOnClickListener(this);
        // updateState runs once here, and again through the status listener below each time the
        // support status changes.
        updateState();
        // The listener is stored in a static field of AppSupportResolver, so a later assignment
        // there replaces this page's listener.
        AppSupportResolver.listener = new ServiceLocator.SupportStatusListener() {
            @Override
            public void onStatusChanged(SupportStatus status) {
                updateState();
            }
        };
        // Hands the listener binder to the provider through ContentResolver.call. onDestroy
        // unregisters it with the same version gate, so it stays registered across a stop. Any
        // failure is ignored, and the page then refreshes only through its other triggers.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Bundle extras = new Bundle();
                extras.putBinder("extra_notification_listener", listener.asBinder());
                notificationClient.resolver.call(notificationClient.uri, "register_notification", null, extras);
            }
        } catch (Throwable e) {
            // registration failures are ignored
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadRunningApps() {
        // When the provider returns null or an empty list, the previous strip is kept, so this
        // method never empties the strip.
        List<String> packages = launchClient.getRunningPackages();
        if (packages != null && !packages.isEmpty()) {
            runningAdapter.packageNames.clear();
            runningAdapter.packageNames.addAll(packages);
            runningAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the hidden page becomes visible, the stored launch counter goes up by one
            // and the running-app strip is reloaded.
            int count = ConfigPreferences.getInstance().getIntValue("lock_screen_notification_center_launch_count");
            ConfigPreferences.getInstance().edit().putInt("lock_screen_notification_center_launch_count", count + 1).commit();
            loadRunningApps();
        }
    }

    /**
     * Rebuilds the rows from the active notifications. A null client or a null result gives an
     * empty list, which hides the list view unless an ad has been loaded.
     */
    final void refreshNotificationList() {
        List<DALockScreenStatusBarNotification> list = new ArrayList<>();
        if (notificationClient != null) {
            List<DALockScreenStatusBarNotification> active = notificationClient.getActiveNotifications();
            if (active != null) {
                list.addAll(active);
            }
        }
        // Entries that NotificationUtils.removeEmptyCached filters out are dropped before sorting,
        // so they never reach the adapter.
        NotificationUtils.removeEmptyCached(list);
        // Together with the reverse below, the rows end up in the opposite of
        // LockScreenTimeComparator's order.
        Collections.sort(list, new LockScreenTimeComparator());
        Collections.reverse(list);
        ((NotificationCenterAdapter) notificationList.getAdapter()).setItems(list);
        // The list and the tips text are exclusive. With no ad and no rows, the tips show and the
        // list is gone; an ad alone is enough to keep the list visible.
        notificationList.setVisibility(nativeAd == null && list.isEmpty() ? View.GONE : View.VISIBLE);
        tipsText.setVisibility(nativeAd == null && list.isEmpty() ? View.VISIBLE : View.GONE);
        // The arrow shows only when the list content is taller than the list's measured height.
        arrowDownIcon.setVisibility(notificationList.computeVerticalScrollRange() > notificationList.getMeasuredHeight() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Frees the ad. Clearing nativeAd lets updateState request a fresh ad when its SUPPORT branch
     * runs again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (nativeAd != null) {
            nativeAd.scheduleDestroy();
            nativeAd = null;
        }
        if (nativeAdLoader != null) {
            nativeAdLoader.release();
            nativeAdLoader = null;
        }
    }

    /**
     * Stops listener callbacks: the page registered its listener once, in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Bundle extras = new Bundle();
                extras.putBinder("extra_notification_listener", listener.asBinder());
                notificationClient.resolver.call(notificationClient.uri, "unregister_notification", null, extras);
            }
        } catch (Throwable e) {
            // unregistration failures are ignored
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.inflate(R.menu.ls_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Settings is the only item acted on, yet every item click returns true as
                        // handled. The settings activity is started with FLAG_ACTIVITY_NEW_TASK,
                        // and the page then finishes.
                        if (item.getItemId() == R.id.menu_item_ls_setting) {
                            Intent intent = SettingsActivity.createIntent(v.getContext(), "settings_notification");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                        return true;
                    }
                });
                popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        // On dismiss, the host reapplies fullscreen only when it is a
                        // LockScreenActivityImpl; other hosts are left as they are.
                        if (getContext() instanceof LockScreenActivityImpl) {
                            ((LockScreenActivityImpl) getContext()).applyFullscreen();
                        }
                    }
                });
                popupMenu.show();
                break;
            case R.id.btn_start:
                // Only SUPPORT tries to launch the installed package. When there is no launch
                // intent, or for any other status, the download page opens instead. The page
                // finishes in every case.
                SupportStatus status = AppSupportResolver.getSupportState();
                if (status == SupportStatus.SUPPORT) {
                    Context context = getContext();
                    PackageManager pm = context.getPackageManager();
                    Intent intent = pm.getLaunchIntentForPackage("com.zenralix.parallel.intl");
                    if (intent == null) {
                        LauncherHelper.openDownloadPage(App.getInstance());
                    } else {
                        context.startActivity(intent);
                    }
                    AttributionReporter.trackInnerNotificationClick(AppSupportResolver.getSupportState());
                } else {
                    LauncherHelper.openDownloadPage(App.getInstance());
                    AttributionReporter.trackPsDownloadClick(AppSupportResolver.getSupportState());
                }
                finish();
                break;
            default:
                break;
        }
    }

    private void updateState() {
        switch (AppSupportResolver.getSupportState()) {
            case NONSUPPORT:
                showHint(true, R.string.ps_upgrade);
                break;
            case SUPPORT:
                // The visibility check means this branch loads the page only once per switch to
                // the notification page. Repeated SUPPORT callbacks do nothing until showHint has
                // shown the info page again.
                if (notificationPage.getVisibility() != View.VISIBLE) {
                    notificationPage.setVisibility(View.VISIBLE);
                    infoPage.setVisibility(View.INVISIBLE);
                    loadRunningApps();
                    refreshNotificationList();
                    if (nativeAd == null) {
                        App app = App.getInstance();
                        DisplayMetrics dm = app.getResources().getDisplayMetrics();
                        int screenW = dm.widthPixels;
                        // The ad is as wide as the screen minus a 6.75 % margin on each side, and
                        // half as tall. On a 1080 px screen the margin is 72 px, giving 936 by 468
                        // before DeviceCapability.toPixels converts both.
                        int adWidth = screenW - (int) (screenW * 0.0675f) * 2;
                        int adHeight = (int) (adWidth / 2.0f);
                        int adContainerWidth = DeviceCapability.toPixels(app, adWidth);
                        int adContainerHeight = DeviceCapability.toPixels(app, adHeight);
                        PageAdLoader.AdLoaderBuilder builder = new PageAdLoader.AdLoaderBuilder(getContext().getApplicationContext(), 2)
                                .setAdSize(adContainerWidth, adContainerHeight)
                                .setListener(new AdLoadListener() {
                                    @Override
                                    public void onError(AdLoadError e) {

                                    }

                                    @Override
                                    public void onAdLoaded(List<AdItem> ads) {
                                        // A loaded ad overrides the empty state: the tips hide and
                                        // the list shows even with no notifications. Only the
                                        // first ad of the list is used.
                                        tipsText.setVisibility(View.INVISIBLE);
                                        notificationList.setVisibility(View.VISIBLE);
                                        nativeAd = ads.get(0);
                                        ((NotificationCenterAdapter) notificationList.getAdapter()).setAd(
                                                new NotificationCenterAdapter.AdEntry(nativeAd, notifications, host.getAdTouchListener())
                                        );
                                    }
                                })
                                .setNativeListener(new AdClickListener() {
                                    @Override
                                    public void onVNativeAdImpression(AdItem ad) {

                                    }

                                    @Override
                                    public void onVNativeAdClick(AdItem ad) {
                                        // Clicking the ad finishes the page.
                                        finish();
                                    }
                                }).setAdCount(1);

                        nativeAdLoader = builder.adLoader;
                        // Loading starts only when the loader reports that it can show. The loader
                        // is kept either way, so onStop can release it.
                        if (nativeAdLoader.canShow()) {
                            nativeAdLoader.loadAsync();
                        }
                    }
                    startButton.setText(R.string.ls_launch_parallel_space);
                }
                break;
            default:
                // Any status other than SUPPORT and NONSUPPORT shows the info page with the launch
                // text and passes false to trackDownloadGuide.
                showHint(false, R.string.ls_launch_parallel_space);
                break;
        }
    }

    private void showHint(boolean showDownloadGuide, int textId) {
        // Guarded by visibility, so the button text and the tracking call happen once per switch
        // to the info page, not on every status callback.
        if (infoPage.getVisibility() != View.VISIBLE) {
            infoPage.setVisibility(View.VISIBLE);
            notificationPage.setVisibility(View.INVISIBLE);
            startButton.setText(textId);
            AttributionReporter.trackDownloadGuide(showDownloadGuide);
        }
    }

    /**
     * Fills the running-app strip from packageNames, which loadRunningApps replaces wholesale
     * before notifying the adapter.
     */
    final class RunningAppsAdapter extends RecyclerView.Adapter {
        List<String> packageNames = new ArrayList<>();
        PackageManager packageManager;

        public RunningAppsAdapter(Context context) {
            packageManager = context.getPackageManager();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ls_app_item, parent, false);
            // Each cell is a quarter of the screen width, so four apps fit across before the strip
            // scrolls.
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String packageName = packageNames.get(position);
            // Icons come from the notification client; a null bitmap leaves the icon view without
            // an image.
            Bitmap bitmap = notificationClient.getAppIcon(packageName);
            Drawable icon = bitmap != null ? new BitmapDrawable(bitmap) : null;
            CharSequence label = loadAppLabel(packageName);
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            appViewHolder.iconView.setBackgroundResource(R.drawable.icon_border);
            appViewHolder.iconView.setNormalPadding();
            appViewHolder.iconView.setImageDrawable(icon);
            appViewHolder.labelView.setText(label);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launch goes through the running-app provider rather than a local intent.
                    // The click is then tracked and the page finishes.
                    launchClient.resolver.call(launchClient.uri, "launch_package", packageName, null);
                    AttributionReporter.trackEventPairs("event_inner_notification_running_app_click",
                            new Pair<>("package_name", packageName));
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return packageNames.size();
        }

        /**
         * Falls back to the notification client's label when the local PackageManager does not
         * know the package, so apps known only to the client still get a name.
         */
        private CharSequence loadAppLabel(String pkg) {
            CharSequence appLabel;
            try {
                ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(pkg, 0);
                appLabel = info.loadLabel(getContext().getPackageManager());
            } catch (PackageManager.NameNotFoundException nnfe) {
                appLabel = notificationClient.getAppLabel(pkg);
            }
            return appLabel;
        }

        final class AppViewHolder extends RecyclerView.ViewHolder {
            ParallelIconView iconView;
            TextView labelView;

            public AppViewHolder(View itemView) {
                super(itemView);
                iconView = (ParallelIconView) itemView.findViewById(R.id.iv_icon);
                labelView = (TextView) itemView.findViewById(R.id.tv_label);
            }
        }
    }
}
