/*
 * Hosts the feedback form in a one-page ViewPager whose tab strip is hidden. onCreate reads the
 * launch source and start page from the intent, reports the click, and sets up a transparent
 * toolbar pushed below the status bar. Scrolling hides the keyboard for the form's two edit
 * fields. Back asks for confirmation only while page 0's content field holds text. onDestroy uses
 * reflection to clear InputMethodManager fields that still point at this activity's views.
 */
package com.zenralix.parallel.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.zenralix.parallel.screenlock.App;
import com.zenralix.parallel.widgets.TagedFragmentPagerAdapter;
import com.zenralix.pslocker.AttributionReporter;
import com.zenralix.pslocker.ConfigPreferences;
import com.zenralix.pslocker.FeedbackFragment;
import com.zenralix.pslocker.HomeUpButtonActivity;
import com.zenralix.pslocker.LauncherHelper;
import com.zenralix.pslocker.R;

import java.lang.reflect.Field;

public class FeedbackActivity extends HomeUpButtonActivity implements ViewPager.OnPageChangeListener {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FeedbackPagerAdapter pagerAdapter;
    /**
     * Read from EXTRA_PAGE_INDEX, which launch() never sets, so it is 0 unless another caller
     * supplies it.
     */
    private int initialPage = 0;
    /**
     * Set only when page 1 is selected, which cannot happen while the adapter has a single title.
     */
    private boolean helpPageSeen = false;

    /**
     * SINGLE_TOP reuses an instance already on top of the stack. A non-activity context, such as a
     * service or the application, cannot start an activity without NEW_TASK.
     */
    public static void launch(final Context context, final String launchSource) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_frame_layout);

        initialPage = getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
        String launchSource = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");

        // launchSource is null when the activity was started without the launch-source extra.
        AttributionReporter.trackClickFeedback(launchSource);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // For translate status bar.
        // Makes the toolbar transparent and pushes its parent below the status bar. Nothing is
        // changed if the toolbar has no parent.
        ViewGroup parent = (ViewGroup) toolbar.getParent();
        if (parent != null) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            parent.setPadding(0, LauncherHelper.getStatusBarHeight(App.getInstance()), 0, 0);
        }
        setSupportActionBar(toolbar);

        String title = getString(R.string.home_item_feedback);
        // Returns the toolbar installed just above, but it is still null-checked.
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is set on the action bar but kept hidden.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        viewPager = (ViewPager) findViewById(R.id.vp_pages);
        tabLayout = (TabLayout) findViewById(R.id.tl_titles);
        // The strip stays hidden, yet setupWithViewPager still fills it with one tab per title.
        tabLayout.setVisibility(View.GONE);

        String[] titles;
        // The array length is the page count through getCount. A second title would add a page,
        // but getItem builds a fragment only for position 0.
        titles = new String[]{
                getString(R.string.home_item_feedback),
        };

        pagerAdapter = new FeedbackPagerAdapter(getSupportFragmentManager(), titles);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);

        // ViewPager clamps an out-of-range index. For example, EXTRA_PAGE_INDEX 1 with one page
        // shows page 0.
        viewPager.setCurrentItem(initialPage);
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // The fragment can be null while the adapter has not yet created it, so nothing is hidden
        // then.
        Fragment fragment = pagerAdapter.getFragment(position);
        if (fragment != null) {
            if (fragment instanceof FeedbackFragment) {
                FeedbackFragment feedbackFragment = (FeedbackFragment) fragment;
                LauncherHelper.hideSoftInput(feedbackFragment.getActivity(), feedbackFragment.mContentEdit);
                LauncherHelper.hideSoftInput(feedbackFragment.getActivity(), feedbackFragment.mContactsEdit);
            }
        }
    }

    @Override
    public void onPageSelected(final int position) {
        switch (position) {
            case 1:
                // The preference is rewritten every time page 1 is selected, while the field flips
                // only once.
                ConfigPreferences.getInstance().putBoolean("has_see_help_page", true);

                if (!helpPageSeen) {
                    helpPageSeen = true;
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    public void onBackPressed() {
        // Stays true when another page is showing or page 0 has no fragment, so back then exits
        // without asking.
        boolean context_less = true;
        if (viewPager.getCurrentItem() == 0) {
            Fragment fragment;

            fragment = pagerAdapter.getFragment(0);
            if (fragment != null && fragment instanceof FeedbackFragment) {
                FeedbackFragment feedbackFragment = (FeedbackFragment) fragment;
                Editable content = feedbackFragment.mContentEdit.getText();
                // Example: an empty field gives length 0, so true, and back exits normally. Typing
                // "abc" gives length 3, so false, and the dialog asks first.
                context_less = content == null || content.length() <= 0;
            }
        }

        if (context_less) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.feedback_exit_confirm_message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK finishes the activity. Cancel has no listener, so it only dismisses the
                    // dialog.
                    finish();
                }
            }).setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    final class FeedbackPagerAdapter extends TagedFragmentPagerAdapter {

        private String[] titles;

        public FeedbackPagerAdapter(FragmentManager fragmentManager, String[] titles) {
            super(fragmentManager);
            this.titles = titles;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public Fragment getItem(final int position) {
            // Any position other than 0 yields null.
            Fragment result = null;
            switch (position) {
                case 0:
                    result = FeedbackFragment.newInstance(null);
                    break;
            }
            return result;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // An index at or beyond titles.length throws ArrayIndexOutOfBoundsException.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                // These are private InputMethodManager fields looked up by name. Where a field is
                // absent, getDeclaredField throws and the catch below moves on to the next name.
                String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
                for (int i = 0; i < 3; i++) {
                    String param = arr[i];
                    try {
                        Field declaredField = imm.getClass().getDeclaredField(param);
                        if (!declaredField.isAccessible()) {
                            declaredField.setAccessible(true);
                        }
                        Object obj_get = declaredField.get(imm);
                        if (obj_get instanceof View) {
                            View w_g = (View) obj_get;
                            // A null or non-View value lets the loop continue. A view from another
                            // context stops it, so later fields go unchecked. For example, if
                            // mCurRootView belongs to another activity, mServedView and
                            // mNextServedView are never read.
                            if (w_g.getContext() == this) {
                                declaredField.set(imm, null); // 置空，破坏掉path to gc节点
                            } else {
                                break;
                            }
                        }
                    } catch (Throwable t) {
                        // Reflection failures are only printed, so onDestroy always completes.
                        t.printStackTrace();
                    }
                }
            }
        }
    }
}
