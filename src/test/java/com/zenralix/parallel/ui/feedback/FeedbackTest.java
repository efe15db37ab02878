/*
 * Tests the feedback screen end to end. open() launches it the way the settings screen does,
 * type() fills the two fields, and send() or awaitToast() wait for the toast that reports each
 * outcome. FeedbackEndpoint's static received list collects every request that arrives, and its
 * static down flag makes it fail. Because both are shared across tests, the tests compare counts
 * or take the last entry instead of assuming an empty list, and they reset down in a finally
 * block.
 */
package com.zenralix.parallel.ui.feedback;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenralix.pslocker.FeedbackProto;
import com.zenralix.pslocker.R;
import com.zenralix.stubs.FeedbackEndpoint;
import com.zenralix.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback screen as the settings screen opens it, sending to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /** Started once the test's application is up (the server's TLS needs its provider). */
    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * launch only starts an intent; the shadow application records it, and the activity is built
     * from that same intent so its extras match a real launch.
     */
    private static FeedbackActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        FeedbackActivity.launch(app, "settings");
        Intent intent = shadowOf(app).getNextStartedActivity();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void type(FeedbackActivity activity, String content, String contact) {
        ((EditText) activity.findViewById(R.id.et_content)).setText(content);
        ((EditText) activity.findViewById(R.id.et_contacts)).setText(contact);
    }

    /** Sends with the button and waits, as the loader works off the main thread, for the toast. */
    private static String send(FeedbackActivity activity) throws Exception {
        // Clearing the last toast first lets awaitToast tell this send's toast from an earlier
        // one.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_send).performClick();
        return awaitToast();
    }

    private static String awaitToast() throws Exception {
        // Up to 1500 rounds of 20 ms, about 30 seconds of real time, each round running queued
        // main-thread work so the loader's result can post its toast; if none appears, the
        // caller's comparison fails.
        for (int i = 0; i < 1500 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static FeedbackProto.FeedbackRequest lastReceived() {
        // Assumes at least one request has arrived; with an empty list the index is -1 and get
        // throws.
        return FeedbackEndpoint.received.get(FeedbackEndpoint.received.size() - 1);
    }

    @Test
    public void eachRefusalHasItsMessageAndSendsNothing() throws Exception {
        FeedbackActivity activity = open();
        // Counted before the three refusals, so the last check shows none of them reached the
        // server, whatever earlier tests added.
        int received = FeedbackEndpoint.received.size();
        assertEquals(activity.getString(R.string.feedback_content_invalid), send(activity));
        type(activity, "the clock is late", "");
        assertEquals(activity.getString(R.string.feedback_contact_invalid), send(activity));
        type(activity, "the clock is late", "me@mail.example");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the third send is expected to stop with the disconnect message.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(activity.getString(R.string.network_disconnect_error), send(activity));
        assertEquals(received, FeedbackEndpoint.received.size());
    }

    @Test
    public void sentFeedbackReachesTheServerAndClosesTheScreen() throws Exception {
        FeedbackActivity activity = open();
        type(activity, "the clock is late", "me@mail.example");
        assertEquals(activity.getString(R.string.feedback_result_success), send(activity));
        assertEquals("the clock is late", lastReceived().description);
        assertEquals("me@mail.example", lastReceived().contact);
        // The screen is expected to close within 500 ms of the success toast, so the looper is
        // advanced by that much before the check.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failureKeepsTheTextAndTheNextSendCarriesTheNewText() throws Exception {
        FeedbackActivity activity = open();
        type(activity, "first try", "me@mail.example");
        FeedbackEndpoint.down = true;
        try {
            assertEquals(activity.getString(R.string.feedback_result_failed), send(activity));
        } finally {
            FeedbackEndpoint.down = false;
        }
        assertFalse(activity.isFinishing());
        assertEquals("first try", ((EditText) activity.findViewById(R.id.et_content)).getText().toString());

        type(activity, "second try", "me@mail.example");
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.et_contacts)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(activity.getString(R.string.feedback_result_success), awaitToast());
        assertEquals("second try", lastReceived().description);
    }

    @Test
    public void backLeavesAtOnceWithoutTextAndAsksWithText() {
        FeedbackActivity empty = open();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        FeedbackActivity typed = open();
        type(typed, "unsent", "");
        // The toolbar home item with text typed opens a confirm dialog instead of finishing.
        typed.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(typed.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms leaving; the looper is idled so any posted work runs before
        // the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(typed.isFinishing());
    }
}
