/*
 * Drives a lock-screen page that shows a large or small clock with date, a charging line, a
 * swipeable list of active status-bar notifications, an optional native ad, and call and camera
 * buttons that open with a circular-reveal drag. onCreateView binds the views, and
 * onActivityCreated wires the list, adapter, touch listeners, ad loader, notification listener and
 * broadcast receiver. After that, time and battery broadcasts reach the UI through the receiver
 * and then eventHandler. Notification changes go through refreshNotifications. Both paths call
 * animateLargeTime, so the large clock shows only while the list has no notifications and no ad
 * has loaded. onDestroy undoes the registrations and frees the ad and notification items.
 */
package com.zenralix.pslocker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.parallel.screenlock.App;
import com.zenralix.parallel.screenlock.LockScreenActivityImpl;
import com.zenralix.parallel.screenlock.NotificationObserverService;
import com.zenralix.parallel.screenlock.SettingsActivity;
import com.zenralix.parallel.widgets.DividerItemDecoration;
import com.zenralix.parallel.widgets.circularreveal.widget.RevealFrameLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class LockScreenView extends BaseFragment implements View.OnClickListener,
		AppSupportResolver.NotificationCallback {

	/**
	 * Each item is disposed and the list is cleared in onDestroy. This same list instance is
	 * handed to the ad entry when an ad loads.
	 */
	public List<NotificationModel.NotificationItem> notifications = new ArrayList<>();
	/**
	 * Holds the first ad from the latest successful load. It is scheduled for destruction and set
	 * to null in onDestroy.
	 */
	AdItem nativeAd;
	RecyclerView notificationList;
	private TextView timeText;
	private TextView dateText;
	private TextView chargingText;
	private TextView timeTextSmall;
	private TextView dateTextSmall;
	private ImageView moreButton;
	private ViewGroup smallTimeLayout;
	private ViewGroup largeTimeLayout;
	private View rippleShadow;
	private TextView chargingTextSmall;
	private RevealFrameLayout revealLayout;
	private ImageView callButton;
	private ImageView cameraButton;
	private ScreenEventReceiver timeReceiver;
	private NotificationCenterAdapter notificationAdapter;
	private PageAdLoader adController;

	public LockScreenView(PageHost host) {
		super(host);
	}

	/**
	 * ScreenEventReceiver posts each broadcast's action string as msg.obj, so this switch sees
	 * only the six actions in that receiver's filter. A Handler built without a Looper runs on the
	 * thread that created this object, so the view updates happen there.
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (((String)msg.obj)) {
				case Intent.ACTION_TIME_CHANGED:
				case Intent.ACTION_TIME_TICK:
				case Intent.ACTION_TIMEZONE_CHANGED:
					updateTime();
					break;

				case Intent.ACTION_BATTERY_CHANGED:
					updateBattery();
					break;

				case Intent.ACTION_POWER_CONNECTED:
					showCharging();
					break;

				case Intent.ACTION_POWER_DISCONNECTED:
					hideCharging();
					break;

			}
		}
	};
	/**
	 * Tracks which clock layout animateLargeTime last chose. It starts true to match the layout as
	 * inflated, so the first call that does anything is always a hide.
	 */
	private boolean largeTimeVisible = true;

	/**
	 * Binds every view that later methods use without null checks, so onActivityCreated and the
	 * update methods must run after this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lockscreen_layout, container, false);

		timeText = (TextView) view.findViewById(R.id.tv_time);
		dateText = (TextView) view.findViewById(R.id.tv_date);
		callButton = (ImageView) view.findViewById(R.id.iv_call);
		notificationList = (RecyclerView) view.findViewById(R.id.rv_list);
		moreButton = (ImageView) view.findViewById(R.id.iv_more);
		cameraButton = (ImageView) view.findViewById(R.id.iv_camera);
		revealLayout = (RevealFrameLayout) view.findViewById(R.id.rfl_layout);
		chargingText = (TextView) view.findViewById(R.id.tv_charging);
		timeTextSmall = (TextView) view.findViewById(R.id.tv_time_small);
		dateTextSmall = (TextView) view.findViewById(R.id.tv_date_small);
		smallTimeLayout = (ViewGroup) view.findViewById(R.id.rl_small_time_layout);
		largeTimeLayout = (ViewGroup) view.findViewById(R.id.rl_large_time_layout);
		rippleShadow = view.findViewById(R.id.v_ripple_shadow);
		chargingTextSmall = (TextView) view.findViewById(R.id.tv_charging_small);
		return view;
	}

	/**
	 * The order matters: the list and adapter must exist before refreshNotifications and the ad
	 * callback use them, and updateTime and updateBattery need the bound text views.
	 */
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (PermissionUtil.isNotificationSupported()) {
			NotificationObserverService.addListener(this);
		}

		{
			int left = largeTimeLayout.getPaddingLeft();
			// Pushes the large clock down by 15% of screen height, so a 2000 px screen gives 300
			// px of top padding; the other three paddings keep their values.
			int top = (int) (DeviceCapability.getScreenHeight() * 0.15F);
			int right = largeTimeLayout.getPaddingRight();
			int bottom = largeTimeLayout.getPaddingBottom();

			largeTimeLayout.setPadding(left, top, right, bottom);
		}

		notificationList.addOnItemTouchListener(new SwipeTouchListener(getContext(), new SwipeTouchListener.SwipeCallback() {

			@Override
			public void onSwipeMoved(NotificationCenterAdapter.NotificationViewHolder holder, int direction, float moved, boolean discard) {
				NotificationCenterAdapter adapter = (NotificationCenterAdapter) notificationList.getAdapter();
				// Tells the adapter a drag is in progress; onSwipeSettled turns this back on.
				adapter.setVisible(false);
				// Direction 2 with discard shows only the delete button, and direction 4 with
				// discard shows only the open button. Without discard, or for direction 8, both
				// buttons are hidden.
				if (direction == 2) {
					if (discard) {
						holder.deleteButton.setVisibility(View.VISIBLE);
						holder.openButton.setVisibility(View.INVISIBLE);
						// Fades the button in with drag distance, clamped to 0..1, so a move of
						// -60 px on a 120 px button gives alpha 0.5. Math.abs is used because
						// moves in this direction can be negative.
						float alpha = Math.max(0f, Math.min(1f, Math.abs(moved) / holder.deleteButton.getWidth()));
						holder.deleteButton.setAlpha(alpha);
					} else {
						holder.deleteButton.setVisibility(View.INVISIBLE);
						holder.openButton.setVisibility(View.INVISIBLE);
					}
				} else if (direction == 4) {
					if (discard) {
						holder.openButton.setVisibility(View.VISIBLE);
						holder.deleteButton.setVisibility(View.INVISIBLE);
						// No abs here, so a negative move in this direction clamps to alpha 0.
						float alpha = Math.max(0f, Math.min(1f, moved / holder.openButton.getWidth()));
						holder.openButton.setAlpha(alpha);
					} else {
						holder.openButton.setVisibility(View.INVISIBLE);
						holder.deleteButton.setVisibility(View.INVISIBLE);
					}
				} else if (direction == 8) {
					holder.openButton.setVisibility(View.INVISIBLE);
					holder.deleteButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onSwipeSettled(NotificationCenterAdapter.NotificationViewHolder holder, int direction) {

				NotificationCenterAdapter adapter = (NotificationCenterAdapter) notificationList.getAdapter();
				adapter.setVisible(true);
				if (direction == 8) {
					holder.openButton.setVisibility(View.INVISIBLE);
					holder.deleteButton.setVisibility(View.INVISIBLE);
				}

				// Guide item swiped away: remember the first swipe, disable the guide on the next one
				if (holder.getItemViewType() == 3 && direction == 2) {

					// The stored time is a small state machine: 0 means the guide was never
					// swiped, so this first swipe records the current time. A later swipe stores
					// -1, which onActivityCreated reads as "never show the guide again".
					if (ConfigPreferences.getInstance().getLongValue("lock_screen_notification_guide_swipe_time") == 0) {
						ConfigPreferences.getInstance().putLong(
								"lock_screen_notification_guide_swipe_time", System.currentTimeMillis());
					} else if (ConfigPreferences.getInstance().getLongValue("lock_screen_notification_guide_swipe_time") > 0) {
						ConfigPreferences.getInstance().putLong("lock_screen_notification_guide_swipe_time", -1);
					}

					// Hides the guide for the rest of this page's life, whatever was stored above.
					adapter.enabled = false;
					adapter.notifyDataSetChanged();

				} else {
					StatusBarNotification notification = holder.notification;
					if (direction == 2) {
						// The cancel is skipped when notification listening is unsupported, but
						// the list is refreshed either way.
						if (PermissionUtil.isNotificationSupported()) {
							NotificationObserverService.cancelStatusBarNotification(notification);
						}

						refreshNotifications();

						Map<String, String> pairs = new HashMap<>();
						pairs.put("action", "delete");
						pairs.put("package", notification.getPackageName());
						AttributionReporter.trackEventMap("event_lockscreen_notification_swipe", pairs);
					} else if (direction == 4) {
						Notification n = notification.getNotification();
						// Prefers the content intent and falls back to the full-screen intent. A
						// cancelled intent is ignored, and the page still finishes and logs the
						// event.
						PendingIntent pendingIntent = n.contentIntent != null ? n.contentIntent : n.fullScreenIntent;
						if (pendingIntent != null) {
							try {
								pendingIntent.send();
							} catch (PendingIntent.CanceledException e) {
								//ignored
							}
						}
						Map<String, String> pairs = new HashMap<>();
						pairs.put("action", "open");
						pairs.put("package", notification.getPackageName());
						AttributionReporter.trackEventMap("event_lockscreen_notification_swipe", pairs);

						finish();
					}
				}
			}
		}));

		notificationList.setLayoutManager(new LinearLayoutManager(getContext()));
		int dividerColor = getContext().getResources().getColor(R.color.ls_notification_center_divider_color);
		notificationList.addItemDecoration(
				new DividerItemDecoration(dividerColor, true, true));

		// 0 (never swiped) shows the guide, and -1 (swiped twice) hides it. Any other value is the
		// first-swipe time, and the guide returns once more than 24 whole hours have passed. For
		// example, a swipe 30 hours ago gives 30 > 24, so the guide shows; one 24.5 hours ago
		// converts to 24 and does not.
		long swipeTime = ConfigPreferences.getInstance().getLongValue(
				"lock_screen_notification_guide_swipe_time");

		boolean showGuideView = false;
		if (swipeTime == 0) {
			showGuideView = true;
		} else if (swipeTime != -1) {
			showGuideView = TimeUnit.HOURS.convert(Math.abs(System.currentTimeMillis() - swipeTime), TimeUnit.MILLISECONDS) > 24;
		}

		notificationAdapter = new NotificationCenterAdapter(host, showGuideView);
		notificationList.setAdapter(notificationAdapter);

		// One listener instance serves both buttons and tells them apart by comparing the touched
		// view with callButton and cameraButton.
		RevealTouchListener listener = new RevealTouchListener();
		callButton.setOnTouchListener(listener);
		cameraButton.setOnTouchListener(listener);

		// Below API 21 the reveal container is drawn with a software layer.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup rippleParent = (ViewGroup) rippleShadow.getParent();
			rippleParent.setLayerType(RevealFrameLayout.LAYER_TYPE_SOFTWARE, null);
		}

		updateTime();
		updateBattery();

		// Passing a null receiver returns the last sticky battery broadcast without registering
		// anything, so the charging state is known before any broadcast arrives. A null result
		// counts as not charging.
		final Intent intent = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		boolean isCharging = false;
		if (intent != null) {
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			isCharging = (plugged == BatteryManager.BATTERY_PLUGGED_AC) ||
					(plugged == BatteryManager.BATTERY_PLUGGED_USB) ||
					(plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);
		}
		if (isCharging) {
			showCharging();
		} else {
			hideCharging();
		}
		refreshNotifications();

		// The loader is built once per instance and released and set to null in onDestroy.
		if (adController == null) {

			DisplayMetrics displayMetrics = App.getInstance().getResources().getDisplayMetrics();

			int width = displayMetrics.widthPixels;

			// The cast binds to rightMargin before the doubling. For a 1080 px wide screen,
			// rightMargin is 72.9, which truncates to 72, so adWidth = 1080 - 144 = 936. The
			// height is then half that, 468. Both are passed through DeviceCapability.toDimension
			// before use.
			float rightMargin = width * 0.0675F;
			int adWidth = width - (int) rightMargin * 2;

			float scaleFactor = 0.5f;
			int adHeight = (int) (scaleFactor * adWidth);

			adController = new PageAdLoader.AdLoaderBuilder(getContext().getApplicationContext(), 1)
					.setAdSize(
							DeviceCapability.toDimension(App.getInstance(), adWidth),
							DeviceCapability.toDimension(App.getInstance(), adHeight))
					.setNativeListener(new AdClickListener() {
						@Override
						public void onVNativeAdImpression(AdItem ad) {
						}

						@Override
						public void onVNativeAdClick(AdItem ad) {
							// Clicking the ad closes the lock screen.
							finish();
						}
					})
					.setListener(new AdLoadListener() {
						@Override
						public void onError(AdLoadError e) {
						}

						@Override
						public void onAdLoaded(List<AdItem> ads) {
							// The load time is stored even when the list is empty. Only a
							// non-empty result hides the large clock and places the first ad in
							// the adapter.
							ConfigPreferences.getInstance().putLong("lock_screen_ad_loaded_time", System.currentTimeMillis());
							if (ads != null && ads.size() > 0) {
								AttributionReporter.broadcastEvent("event_lockscreen_ad_load");
								animateLargeTime(false);
								nativeAd = ads.get(0);
								NotificationCenterAdapter adapter = (NotificationCenterAdapter) notificationList.getAdapter();
								adapter.setAd(new NotificationCenterAdapter.AdEntry(nativeAd, notifications, host.getAdTouchListener()));
							}
						}
					})
					.setAdCount(1)
					.adLoader;
		}
		// canShow decides whether any load is started for this page.
		if (adController.canShow()) {
			adController.loadAsync();
		}

		// Shows the small clock from the start when the adapter reports the center enabled.
		if (notificationAdapter.isCenterEnabled()) {
			animateLargeTime(false);
		}

		moreButton.setOnClickListener(this);

		timeReceiver = new ScreenEventReceiver();
		timeReceiver.register(getContext());
	}

	@Override
	public void onClick(final View view) {

		// Opens the overflow menu anchored to the tapped view. Only the settings item does
		// anything, but every item click returns true to mark it handled.
		final PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
		popupMenu.inflate(R.menu.ls_menu);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.menu_item_ls_setting) {
					Intent intent = SettingsActivity.createIntent(view.getContext(), "settings_lock_screen");
					// NEW_TASK is added because the settings screen starts a new task; the lock
					// screen then finishes.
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

				// After the popup closes, fullscreen is applied again when the host context is the
				// lock-screen activity.
				if (getContext() instanceof LockScreenActivityImpl) {
					((LockScreenActivityImpl) getContext()).applyFullscreen();
				}

			}
		});
		popupMenu.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the clock because ticks could be missed while paused, then stores the time the
		// page was resumed under the ad gap key.
		updateTime();
		ConfigPreferences.getInstance().putLong("lockscreen_ad_show_gap",
				System.currentTimeMillis());
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (!visible) {
			updateTime();
		}
	}

	@Override public void onDestroy() {
		try {
			// Any exception from unregistering is printed, so the rest of the teardown still runs.
			getContext().unregisterReceiver(timeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (PermissionUtil.isNotificationSupported()) {
			NotificationObserverService.removeListener(this);
		}

		if (notifications != null && notifications.size() > 0) {
			// Each dispose has its own try, so one failing item does not stop the others from
			// being disposed or the list from being cleared.
			for (NotificationModel.NotificationItem item : notifications) {
				try {
					item.dispose();
				} catch (Exception e) {

				}
			}
			notifications.clear();
		}

		if (nativeAd != null) {
			nativeAd.scheduleDestroy();
			nativeAd = null;
		}

		if (adController != null) {
			adController.release();
			adController = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPosted(StatusBarNotification notification) {
		refreshNotifications();
	}

	@Override
	public void onRemoved(StatusBarNotification notification) {
		refreshNotifications();
	}

	/**
	 * Rebuilds the list from the observer service's active notifications. Without notification
	 * access it returns at once, leaving the adapter and clock state as they were.
	 */
	void refreshNotifications() {
		if (!PermissionUtil.isNotificationAccessGranted()) {
			return;
		}

		List<StatusBarNotification> items = new ArrayList<>();

		try {
			// A missing service instance, a thrown exception or an OutOfMemoryError all leave
			// items empty, which then brings back the large clock.
			if (NotificationObserverService.getInstance() != null) {
				StatusBarNotification[] outerNotifications = NotificationObserverService.getInstance()
						.getActiveNotifications();
				if (outerNotifications != null) {
					items.addAll(Arrays.asList(outerNotifications));
				}
			}
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
		}
		NotificationUtils.removeEmpty(items);
		// Sorts with PostTimeComparator and then reverses, so the adapter gets the opposite of
		// that comparator's order.
		Collections.sort(items, new PostTimeComparator());
		Collections.reverse(items);

		// The large clock is shown only when no notifications remain.
		animateLargeTime(items.isEmpty());
		// The adapter update is posted to the list's message queue instead of run inline, so it
		// happens outside the current call, such as a swipe callback.
		notificationList.post(new Runnable() {
			@Override
			public void run() {
				notificationAdapter.setItems(items);
				notificationAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Returns early once the page has no context. In 12-hour mode "hh:mm" has no AM/PM marker, so
	 * 15:05 shows as "03:05". Both clock sizes get the same strings.
	 */
	private void updateTime() {
		if (getContext() == null) {
			return;
		}
		Date date = new Date();
		SimpleDateFormat format;
		if (DateFormat.is24HourFormat(getContext())) {
			format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		} else {
			format = new SimpleDateFormat("hh:mm", Locale.getDefault());
		}
		String text = format.format(date);
		timeText.setText(text);
		timeTextSmall.setText(text);

		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault());
		String dateString = dateFormat.format(date);
		dateText.setText(dateString);
		dateTextSmall.setText(dateString);
	}

	private void updateBattery() {
		final int level = BatteryUtils.getBatteryLevel(App.getInstance());
		// The level is put into the localized charging string through its format placeholder;
		// showCharging and hideCharging only toggle visibility.
		String text = String.format(getContext().getResources().getString(R.string.ls_tips_charging), level);
		chargingText.setText(text);
		chargingTextSmall.setText(text);
	}

	private void hideCharging() {
		chargingText.setVisibility(View.INVISIBLE);
		chargingTextSmall.setVisibility(View.INVISIBLE);
	}

	private void showCharging() {
		chargingText.setVisibility(View.VISIBLE);
		chargingTextSmall.setVisibility(View.VISIBLE);
	}

	/**
	 * Cross-fades between the large and small clock layouts while animating the large layout's
	 * height, and does nothing if the layout already matches the request. Hiding saves the
	 * measured height in the view's tag, and showing grows back to that saved height. The saved
	 * value must therefore exist before a show. The initial true state makes sure a hide always
	 * comes first.
	 */
	private void animateLargeTime(boolean visible) {
		if (largeTimeVisible == visible) {
			return;
		}

		if (visible) {
			ObjectAnimator animLarge = ObjectAnimator.ofFloat(largeTimeLayout, "alpha", 0f, 1f);
			animLarge.setDuration(500);
			ObjectAnimator animSmall = ObjectAnimator.ofFloat(smallTimeLayout, "alpha", 1f, 0f);
			animSmall.setDuration(300);
			// Reads the height saved by the last hide; the tag is set nowhere else in this code.
			ValueAnimator animHeight = ValueAnimator.ofInt(0, (int) largeTimeLayout.getTag());
			animHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int animatedValue = (int) animation.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = largeTimeLayout.getLayoutParams();
					layoutParams.height = animatedValue;
					largeTimeLayout.setLayoutParams(layoutParams);
				}
			});
			animHeight.setDuration(500);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(animLarge, animSmall, animHeight);
			animatorSet.start();
		} else {
			ObjectAnimator animLarge = ObjectAnimator.ofFloat(largeTimeLayout, "alpha", 1f, 0f);
			animLarge.setDuration(300);

			ObjectAnimator animSmall = ObjectAnimator.ofFloat(smallTimeLayout, "alpha", 0f, 1f);
			animSmall.setDuration(300);


			// Taken before the height animates to 0, so a later show can restore the full size.
			int measuredHeight = largeTimeLayout.getMeasuredHeight();
			largeTimeLayout.setTag(measuredHeight);
			ValueAnimator animHeight = ValueAnimator.ofInt(measuredHeight, 0);
			animHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int animatedValue = (int) animation.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = largeTimeLayout.getLayoutParams();
					layoutParams.height = animatedValue;
					largeTimeLayout.setLayoutParams(layoutParams);
				}
			});
			animHeight.setDuration(500);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(animLarge, animSmall, animHeight);
			animatorSet.start();
		}
		// Updated as soon as the animators start, so a quick repeat call is compared against the
		// new target rather than the one on screen.
		largeTimeVisible = visible;
	}

	/* circular reveal swipe on the call and camera buttons */
	final class RevealTouchListener implements View.OnTouchListener {
		/**
		 * Created on each down, then recycled and set to null on up or cancel. Move events assume
		 * a down came first in the same gesture.
		 */
		private VelocityTracker velocityTracker = null;
		private float lastVelocityX;
		private float lastVelocityY;

		/**
		 * Euclidean length of (x, y); for example, distance(3, 4) is 5.
		 */
		private float distance(float x, float y) {
			return (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		}

		/**
		 * Each event returns true, so the button receives the whole gesture from down to up.
		 */
		@Override
		public boolean onTouch(final View view, MotionEvent event) {
			int action = event.getActionMasked();
			final float x = event.getRawX();
			final float y = event.getRawY();

			int[] location = new int[2];
			view.getLocationInWindow(location);

			Point viewPoint = new Point(location[0], location[1]);
			// The reveal is centred on the touched button's middle, from its window position plus
			// half its size.
			final Point center = new Point((viewPoint.x + view.getWidth() / 2), (viewPoint.y + view.getHeight() / 2));
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (velocityTracker == null) {
						velocityTracker = VelocityTracker.obtain();
					} else {
						velocityTracker.clear();
					}
					velocityTracker.addMovement(event);

					{
						// Sets the reveal's full radius as the length of (screen width, screen
						// height) for the call button. For the camera button it is just the screen
						// height.
						RevealAnimation.RevealInfo revealInfo = new RevealAnimation.RevealInfo(center.x, center.y, 0,
								distance(view == callButton ? DeviceCapability.getScreenWidth() : 0, DeviceCapability.getScreenHeight()),
								new WeakReference<View>(rippleShadow));
						revealLayout.attachRevealInfo(revealInfo);
					}

					revealLayout.onRevealAnimationStart();
					revealLayout.setRevealRadius(0);

					rippleShadow.setVisibility(View.VISIBLE);

					break;
				case MotionEvent.ACTION_MOVE:
					velocityTracker.addMovement(event);
					// Velocity is computed per 1000 ms, which is pixels per second, the same unit
					// as the scaled minimum fling velocity used on release.
					velocityTracker.computeCurrentVelocity(1000);
					lastVelocityX = velocityTracker.getXVelocity();
					lastVelocityY = velocityTracker.getYVelocity();
					// The reveal radius follows the finger's distance from the button centre.
					float moved = distance(center.x - x, center.y - y);
					revealLayout.setRevealRadius(moved);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// The reveal completes on a fling in either axis or when the finger ends past
					// a quarter of the shadow's diagonal. For a 1000 x 2000 px shadow the diagonal
					// is about 2236, so any release farther than about 559 px completes it.
					float endRadius = distance(center.x - x, center.y - y);
					float targetRadius = distance(rippleShadow.getHeight(), rippleShadow.getWidth());
					final boolean complete;
					ViewConfiguration vc = ViewConfiguration.get(getContext());
					int minFlingVelocity = vc.getScaledMinimumFlingVelocity();
					complete =
							((Math.abs(lastVelocityX) > minFlingVelocity) || (Math.abs(lastVelocityY) > minFlingVelocity)) ||
									(endRadius > targetRadius / 4);
					// Ends the drag-driven reveal first. The animation then starts on the next
					// pre-draw, and the listener removes itself so it runs only once.
					revealLayout.onRevealAnimationCancel();

					revealLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							revealLayout.getViewTreeObserver().removeOnPreDrawListener(this);
							// The animation runs from the release radius to the full diagonal on
							// completion, or back to 0 otherwise.
							CircularRevealAnimator anim = CircularRevealFactory.createCircularReveal(rippleShadow, center.x, center.y, endRadius, complete ? targetRadius : 0);
							anim.setDuration(300);
							anim.setInterpolator(new AccelerateDecelerateInterpolator());
							anim.addAnimationCallback(new CircularRevealAnimator.AnimationCallback() {

								@Override
								public void onAnimationStart() {
									rippleShadow.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAnimationEnd() {
									// Only a completed reveal starts an activity and finishes the
									// page. An incomplete one just hides the shadow again.
									if (complete) {
										if (view == callButton) {
											AttributionReporter.trackEventPairs("event_lockscreen_swipe_button", Pair.create("source", "swipe_call"));
											try {
												Intent intent = new Intent(Intent.ACTION_DIAL);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												getContext().startActivity(intent);
											} catch (SecurityException e) {
												e.printStackTrace();
											}
										} else if (view == cameraButton) {
											AttributionReporter.trackEventPairs("event_lockscreen_swipe_button", Pair.create("source", "swipe_camera"));
											// From API 17 the secure still-image camera action is
											// used; older versions use the plain still-image
											// camera action.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
												try {
													Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													getContext().startActivity(intent);
												} catch (SecurityException e) {
													e.printStackTrace();
												}
											} else {
												try {
													Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													getContext().startActivity(intent);
												} catch (SecurityException e) {
													e.printStackTrace();
												}
											}
										}
										finish();
									} else {
										rippleShadow.setVisibility(View.INVISIBLE);
									}
								}
							});
							anim.start();
							return true;
						}
					});
					// Recycling twice throws IllegalStateException, which is caught here. The
					// field is cleared so the next down obtains a new tracker.
					try {
						velocityTracker.recycle();
						velocityTracker = null;
					} catch (IllegalStateException ignored) {

					}
					break;
				default:
					break;
			}
			return true;
		}
	}

	/**
	 * Forwards time, time-zone, battery and power broadcasts to eventHandler, which applies them
	 * to the views.
	 */
	final class ScreenEventReceiver extends ScreenReceiverBase {

		private ScreenEventReceiver() {
		}

		@Override
		protected IntentFilter createFilter() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
			intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			// A priority of 1000 places this filter early among ordered-broadcast receivers.
			intentFilter.setPriority(1000);
			return intentFilter;
		}

		@Override public void onReceive(Context context, Intent intent) {
			// Only the action string is passed to the handler. Any battery extras in the intent
			// are dropped, and updateBattery reads the level again from BatteryUtils.
			eventHandler.obtainMessage(0, intent.getAction()).sendToTarget();
		}
	}
}
