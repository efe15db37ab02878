/*
 * Lets the user drag a notification row sideways by scrolling the row's container, then on release
 * animates it off an edge or back to rest and reports the outcome through SwipeCallback.
 * onInterceptTouchEvent picks the row under the finger on ACTION_DOWN and decides on each move
 * whether the gesture is vertical or horizontal. Once it claims a horizontal gesture, onTouchEvent
 * makes the row follow the finger and settles the row on release. A tap that barely moves either
 * clicks the row's enable button or plays a short open hint. The animating flag, set by each
 * animation, blocks touch handling until that animation ends.
 */
package com.zenralix.pslocker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

public final class SwipeTouchListener implements RecyclerView.OnItemTouchListener {
    // Swipe types: 2 = swiped left (delete), 4 = swiped right (open), 8 = back at rest.
    // Holder state bits: 2 = can be deleted, 4 = can be opened.
    public interface SwipeCallback {
        void onSwipeSettled(NotificationCenterAdapter.NotificationViewHolder swipedHolder, int swipeType);
        void onSwipeMoved(NotificationCenterAdapter.NotificationViewHolder swipedHolder, int swipeType, float swipeOffsetX, boolean committable);
    }
    /**
     * lastX and lastY hold the previous event position, and downX and downY hold the ACTION_DOWN
     * position. Drag distance is measured from the down point, while the vertical-or-horizontal
     * test compares against the last point.
     */
    private float lastY;
    private float downY;
    private float lastX;
    private float downX;
    /**
     * Once verticalScroll is set, it sticks until the gesture ends, so a gesture that started as a
     * vertical scroll never turns into a swipe.
     */
    private boolean verticalScroll;
    private boolean horizontalSwipe;
    private final float touchSlop;

    // Swipe animating ongoing flag.
    boolean animating;

    // Swipe action target.
    private NotificationCenterAdapter.NotificationViewHolder swipedHolder;

    // Swipe callback.
    final SwipeCallback callback;

    /**
     * Divisor for drags in a direction the row cannot commit: the row moves a fifth of the finger
     * distance.
     */
    private final int swipeCoefficient = 5;

    public SwipeTouchListener(Context context, SwipeCallback callback) {
        this.callback = callback;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // While a settle or hint animation runs, every event is left to RecyclerView, so a new
        // drag cannot start mid-animation.
        if (animating) {
            return false;
        }
        int action = e.getActionMasked();
        // Apart from ACTION_DOWN, events are only considered while the last down found a row. This
        // also keeps swipedHolder non-null in the up and cancel branch below.
        if (action != MotionEvent.ACTION_DOWN && swipedHolder == null) {
            return false;
        }

        boolean willHandle = false;
        float eventX = e.getX();
        float eventY = e.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = eventX;
                downX = eventX;
                lastY = eventY;
                downY = eventY;
                View childView = rv.findChildViewUnder(eventX, eventY);
                // The holder is read from the child's tag, so the adapter must store its holder
                // there. Any other holder type gives no swipe target.
                RecyclerView.ViewHolder viewHolder = childView != null ? (RecyclerView.ViewHolder) childView.getTag() : null;
                swipedHolder = (viewHolder instanceof NotificationCenterAdapter.NotificationViewHolder) ? (NotificationCenterAdapter.NotificationViewHolder) viewHolder : null;
                if (swipedHolder != null) {
                    // Stops ancestors of the list from taking the gesture while a row may be
                    // swiped; this is released again on up or cancel.
                    swipedHolder.itemView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                willHandle = swipedHolder != null;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (verticalScroll) {
                    // willHandle is still false here, so vertical gestures stay with
                    // RecyclerView's own scrolling.
                    return willHandle;
                }
                float xDiff = Math.abs(eventX - lastX);
                float yDiff = Math.abs(eventY - lastY);
                // Vertical must beat both the horizontal distance and the touch slop, but
                // horizontal wins as soon as x exceeds y, even below the slop. For example, with
                // an 8 px slop, a move of 5 px across and 3 px down claims the swipe.
                if (yDiff > xDiff && yDiff > touchSlop) {
                    verticalScroll = true;
                } else {
                    horizontalSwipe = xDiff > yDiff;
                    willHandle = horizontalSwipe;
                }
                break;
            }
            // RecyclerView sends the rest of a claimed gesture to onTouchEvent, so this branch
            // sees the end of taps and vertical scrolls and resets the per-gesture state. A tap
            // means the finger ended within the touch slop of the down point on both axes.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Dispatch click event to enable button if exists.
                if (Math.abs(eventX - downX) < touchSlop && Math.abs(eventY - downY) < touchSlop) {
                    // For view type 3, the enable button is clicked by hand when the raw screen
                    // point falls inside its on-screen bounds.
                    if (swipedHolder.getItemViewType() == 3) {
                        int[] loc = new int[2];
                        Button rawView = swipedHolder.enableButton;
                        rawView.getLocationOnScreen(loc);
                        Rect bounds = new Rect(loc[0], loc[1], loc[0] + rawView.getWidth(), loc[1] + rawView.getHeight());
                        if (bounds.contains((int) e.getRawX(), (int) e.getRawY())) {
                            rawView.performClick();
                        }
                    } else if (!animating && swipedHolder != null && (swipedHolder.state & 4) != 0) {
                        // A tap on an openable row plays a hint. The content slides right by the
                        // open button's width and back, 300 ms each way, reporting each frame as a
                        // committable move and settling as rest (8) at the end.
                        final NotificationCenterAdapter.NotificationViewHolder swipedHolder = this.swipedHolder;
                        int openW = this.swipedHolder.openButton.getWidth();

                        ObjectAnimator animator = ObjectAnimator.ofInt(swipedHolder.container, "scrollX", 0, -openW);
                        animator.setDuration(300);
                        animator.setRepeatMode(ValueAnimator.REVERSE);
                        animator.setRepeatCount(1);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                notifySwiping(swipedHolder, true);
                            }
                        });
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animating = false;
                                callback.onSwipeSettled(swipedHolder, 8);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animator.start();
                        animating = true;
                    }
                }
                ViewParent parent = swipedHolder.itemView.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                swipedHolder = null;
                willHandle = horizontalSwipe = verticalScroll = false;
                break;
            }
            default:
                // Other actions, such as extra pointers, keep whatever the horizontal decision
                // was.
                willHandle = horizontalSwipe;
                break;
        }
        return willHandle;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (swipedHolder == null || animating) {
            return;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // On release, the row commits only past a quarter of its width. In a 1000 px row,
                // scrollX 300 is above 250 and settles as a left swipe (2), while scrollX -100
                // falls back to rest (8).
                int scrollX = swipedHolder.container.getScrollX();
                boolean state;
                int swipeTypeComplete = scrollX;
                // A positive scrollX means the content moved left (2); zero or negative counts as
                // a right swipe (4).
                int direction = swipeTypeComplete <= 0 ? 4 : 2;
                int edgeDistance = swipedHolder.container.getWidth();
                boolean triggered = Math.abs(scrollX) > edgeDistance / 4;
                if (triggered) {
                    if (direction == 2) {
                        // The direction picks the target edge even when the row lacks that state
                        // bit; the bit only decides committable.
                        state = (this.swipedHolder.state & 2) != 0;
                        settleItem(swipedHolder, 2, state);
                    } else if (direction == 4) {
                        state = (this.swipedHolder.state & 4) != 0;
                        settleItem(swipedHolder, 4, state);
                    }
                } else {
                    boolean committable;
                    swipeTypeComplete = 8;
                    if (direction == 2) {
                        committable = (swipedHolder.state & 2) != 0;
                    } else {
                        // An item that did not move counts as committable.
                        committable = scrollX == 0 || (swipedHolder.state & 4) != 0;
                    }
                    settleItem(swipedHolder, swipeTypeComplete, committable);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                NotificationCenterAdapter.NotificationViewHolder viewHolder = swipedHolder;
                float eventX = e.getX();
                float eventY = e.getY();
                // Positive when the finger is left of the down point, so scrolling the container
                // by this amount makes the content follow the finger.
                int move = (int) -(eventX - downX);
                ViewGroup swipedClView = viewHolder.container;
                if (move > 0) {
                    boolean deletable = (viewHolder.state & 2) != 0;
                    if (deletable) {
                        swipedClView.scrollTo(move, swipedClView.getScrollY());
                        notifySwiping(swipedHolder, true);
                    } else {
                        // Drags the row cannot act on are damped and capped at the button width.
                        // With a 120 px delete button, a 200 px drag scrolls 40 px and an 800 px
                        // drag stops at 120.
                        int swipeMax = viewHolder.deleteButton.getMeasuredWidth();
                        if (swipeCoefficient > 0) {
                            move = move / swipeCoefficient;
                        }
                        swipedClView.scrollTo(Math.min(swipeMax, move), swipedClView.getScrollY());
                        notifySwiping(swipedHolder, false);
                    }
                } else if (move < 0) {
                    boolean openable = (viewHolder.state & 4) != 0;
                    if (openable) {
                        swipedClView.scrollTo(move, swipedClView.getScrollY());
                        notifySwiping(swipedHolder, true);
                    } else {
                        int swipeMax = viewHolder.openButton.getMeasuredWidth();
                        if (swipeCoefficient > 0) {
                            move = move / swipeCoefficient;
                        }
                        swipedClView.scrollTo(Math.max(-swipeMax, move), swipedClView.getScrollY());
                        notifySwiping(swipedHolder, false);
                    }
                }
                // Keeps the last position current for the direction test in onInterceptTouchEvent.
                lastX = eventX;
                lastY = eventY;
                break;
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    final void notifySwiping(NotificationCenterAdapter.NotificationViewHolder holder, boolean committable) {
        ViewGroup clView = holder.container;
        // The offset is the negated scroll, positive for a right drag. The type is 4 when the
        // content sits right of rest, 2 when it sits left, and 8 at rest.
        int scrollXOffset = -clView.getScrollX();
        int direction = clView.getScrollX() < 0 ? 4 :
                clView.getScrollX() > 0 ? 2 : 8;
        callback.onSwipeMoved(holder, direction, scrollXOffset, committable);
    }

    private void settleItem(final NotificationCenterAdapter.NotificationViewHolder viewHolder, final int swipeType, final boolean committable) {
        // Types 2 and 4 push the content a full container width off the left or right edge, and 8
        // returns it to 0. The animation runs over 200 ms from wherever the drag left it.
        int dest = swipeType == 2 ? viewHolder.container.getWidth() :
                swipeType == 4 ? -viewHolder.container.getWidth() : 0;
        ObjectAnimator animator = ObjectAnimator.ofInt(viewHolder.container, "scrollX", dest);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // When committable is false, the row still moves but sends no move or settle
                // callbacks.
                if (committable) notifySwiping(viewHolder, true);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (committable) callback.onSwipeSettled(swipedHolder, swipeType);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        animating = true;
    }
}
