package com.zenralix.parallel.widgets;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A FragmentPagerAdapter that keeps each page's live fragment, so the host can reach a page.
 */
public abstract class TagedFragmentPagerAdapter extends FragmentPagerAdapter {
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public TagedFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment already held by the FragmentManager when there is one, so
        // restored fragments are recorded too.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super detaches the fragment, so getFragment returns null for a page the
        // pager has released.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The page's fragment while the pager holds it, else null.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
