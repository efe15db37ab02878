/*
 * Draws solid-colour divider lines for a RecyclerView that uses a LinearLayoutManager, in either
 * orientation. getItemOffsets reserves dividerHeight pixels before every item except adapter
 * position 0. onDrawOver then paints the divider at the leading edge of the attached children, and
 * can also paint one before the first child and one after the last. Both methods look up the
 * orientation, and any other layout manager throws IllegalStateException.
 */
package com.zenralix.parallel.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenralix.parallel.screenlock.App;
import com.zenralix.pslocker.DeviceCapability;
import com.zenralix.pslocker.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private final int dividerHeight;
    private boolean includeFirst = false;
    private boolean includeLast = false;
    /**
     * The inset added to the left edge of each divider, for both orientations.
     */
    private int startOffset = 0;

    private DividerItemDecoration(int color) {
        // The divider thickness in pixels, read from a dimension resource.
        dividerHeight = DeviceCapability.getDimenPixels(App.getInstance(), R.dimen.list_item_divider_height);
        ColorDrawable colorDrawable = new ColorDrawable(color);
        // The initial bounds span the longer screen side, so the drawable covers the list in
        // either orientation. onDrawOver resets the bounds before every draw.
        colorDrawable.setBounds(0, 0, Math.max(DeviceCapability.getScreenWidth(), DeviceCapability.getScreenHeight()),
                dividerHeight);
        this.divider = colorDrawable;
    }

    public DividerItemDecoration(int color, boolean includeFirst, boolean includeLast) {
        this(color);
        this.includeFirst = includeFirst;
        this.includeLast = includeLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (divider == null) {
            return;
        }
        // Position 0 gets no offset, and neither does -1. Every later item is pushed down or right
        // by the divider's height.
        final int childPosition = parent.getChildPosition(view);
        if (childPosition < 1) {
            return;
        }

        // In vertical lists the gap goes above the item; in horizontal lists it goes to its left.
        if (getLayoutOrientation(parent) == LinearLayoutManager.VERTICAL) {
            outRect.top = dividerHeight;
        } else {
            outRect.left = dividerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        // bounds of the divider being drawn
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        final int orientation = getLayoutOrientation(parent);
        final int childCount = parent.getChildCount();
        final int itemDecorationHeight;
        if (orientation == LinearLayoutManager.VERTICAL) {
            itemDecorationHeight = dividerHeight;

            // Vertical dividers span the list's inner width, starting startOffset pixels in from
            // the left padding.
            left = parent.getPaddingLeft() + startOffset;
            right = parent.getWidth() - parent.getPaddingRight();
        } else {
            itemDecorationHeight = dividerHeight;
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // i counts attached children, not adapter positions. Unless includeFirst is set, the first
        // attached child gets no line.
        for (int i = includeFirst ? 0 : 1; i < childCount; i++) {
            final View view = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // For a child with top 200, topMargin 8 and dividerHeight 2, the divider covers y
                // 192 to 194.
                top = view.getTop() - params.topMargin;
                bottom = top + itemDecorationHeight;
            } else {
                left = view.getLeft() - params.leftMargin + startOffset;
                right = left + itemDecorationHeight;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // One more line goes just past the far edge of the last attached child, outside its
        // margin. getItemOffsets reserves no space for it.
        if (includeLast && childCount > 0) {
            final View view = parent.getChildAt(childCount - 1);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                top = view.getBottom() + params.bottomMargin;
                bottom = top + itemDecorationHeight;
            } else {
                left = view.getRight() + params.rightMargin;
                right = left + itemDecorationHeight;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Both getItemOffsets and onDrawOver call this, so a wrong layout manager fails at the first
     * layout pass.
     */
    private static int getLayoutOrientation(RecyclerView parent) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
        return((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
    }

}
