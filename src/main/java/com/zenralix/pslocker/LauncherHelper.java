package com.zenralix.pslocker;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class LauncherHelper {
    /** The companion app whose store page openDownloadPage opens. */
    private static final String COMPANION_PACKAGE = "com.zenralix.parallel.intl";

    /**
     * The system's status bar height in pixels, or 0 where the platform defines none.
     */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name because the dimen is not public API; an id of 0 means no such
        // resource.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Hides the keyboard shown for the view's window.
     */
    public static void hideSoftInput(Context context, View view) {
        // Null arguments do nothing instead of throwing.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isRtl(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Follows the configured locale's direction, not any one view's layout direction.
        return config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Opens the companion app's store page. Callers pass the application, so the activity starts
     * in a new task.
     */
    public static void openDownloadPage(Context context) {
        // Any handler of the https URL may open it, the store app or a browser; with none,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + COMPANION_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
