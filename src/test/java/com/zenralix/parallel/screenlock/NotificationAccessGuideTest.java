/*
 * Runs NotificationAccessGuideActivity through Robolectric's full setup and finds the overlay it
 * added by searching the window manager's views for one that holds the tip text view. It checks
 * that text, clicks the overlay, and expects the activity to finish and the overlay to leave the
 * window manager.
 */
package com.zenralix.parallel.screenlock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenralix.pslocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationAccessGuideTest {

    /** The guide overlay shows while the activity is resumed; a tap ends the guide. */
    @Test
    public void overlayShowsWhileResumedAndTapEndsGuide() {
        ActivityController<NotificationAccessGuideActivity> controller =
                Robolectric.buildActivity(NotificationAccessGuideActivity.class).setup();
        NotificationAccessGuideActivity activity = controller.get();
        // Robolectric's window-manager shadow records each view added through addView, so the
        // overlay can be found without any reference from the activity.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        View guide = null;
        // If several views hold the tip, the last one listed is kept.
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.tv_ntf_tip) != null) {
                guide = view;
            }
        }
        assertEquals("Find PS Locker in the list and turn it on",
                ((TextView) guide.findViewById(R.id.tv_ntf_tip)).getText().toString());

        guide.performClick();
        assertTrue(activity.isFinishing());
        assertTrue(!windows.getViews().contains(guide));
    }
}
