/*
 * Base for screens that show a single fragment under a toolbar. onCreate inflates a shared layout
 * and installs the toolbar as the action bar. It sets the title and up arrow from subclass hooks.
 * Then it adds the fragment from createFragment on first creation, or looks up the restored one by
 * the tag "single_fragment" after recreation.
 */
package com.zenralix.pslocker;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.zenralix.parallel.screenlock.App;

public abstract class ToolbarActivity extends BaseActivity {
    private Fragment fragment;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_fragment_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ViewGroup parent = (ViewGroup) toolbar.getParent();
        if (parent != null) {
            // Transparent toolbar, pushed below the status bar
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            // The padding goes on the parent, not the toolbar. That keeps the toolbar's own height
            // and moves the whole container down by the status bar height.
            parent.setPadding(0, LauncherHelper.getStatusBarHeight(App.getInstance()), 0, 0);
        }
        setSupportActionBar(toolbar);

        final boolean showHome = showHomeAsUp();
        final String title = getToolbarTitle();
        ActionBar actionBar = getDelegate().getSupportActionBar();
        // getSupportActionBar can return null, so the title and up button are only set when an
        // action bar exists.
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(showHome);
            actionBar.setHomeButtonEnabled(showHome);
        }

        // After recreation the FragmentManager restores the fragment itself. Adding it again would
        // put a second copy in the container.
        if (savedInstanceState == null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, "single_fragment")
                    .commit();
        } else {
            // Must use the same tag as the add above, or the restored fragment is not found and
            // the field stays null.
            fragment = getSupportFragmentManager().findFragmentByTag("single_fragment");
        }
    }

    public boolean showHomeAsUp() {
        return true;
    }

    /**
     * Read only once, in onCreate. A later title change needs an explicit setTitle.
     */
    protected abstract String getToolbarTitle();

    protected abstract Fragment createFragment();
}
