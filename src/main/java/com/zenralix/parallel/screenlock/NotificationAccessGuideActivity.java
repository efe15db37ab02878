/*
 * Shows a full-screen guide overlay on top of this otherwise empty activity: the overlay is shown
 * on every resume and hidden on every pause. A tap anywhere on it, or back, hides the overlay and
 * finishes the activity. The tip text is built from a format string with the app name inserted.
 */
package com.zenralix.parallel.screenlock;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.parallel.widgets.BaseFloatWindow;
import com.zenralix.pslocker.BaseActivity;
import com.zenralix.pslocker.LauncherHelper;
import com.zenralix.pslocker.R;

public final class NotificationAccessGuideActivity extends BaseActivity {
    private GuideFloatWindow guideWindow;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // The window is created once and reused, so each resume re-shows the same overlay that the
        // previous pause hid.
        if (guideWindow == null) {
            guideWindow = new GuideFloatWindow(this);
        }
        guideWindow.show();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (guideWindow != null) {
            guideWindow.hide();
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    class GuideFloatWindow extends BaseFloatWindow implements View.OnClickListener {

        public GuideFloatWindow(Context context) {
            super(context);
        }

        @Override
        public View onCreateView(LayoutInflater inflater) {
            final View contentView = inflater.inflate(R.layout.activity_notification_access_guide, null);
            contentView.setOnClickListener(this);
            // In right-to-left layouts the arrow image is mirrored horizontally by a negative x
            // scale.
            if (LauncherHelper.isRtl(getContext())) {
                ImageView ivArrow = (ImageView) contentView.findViewById(R.id.iv_arrow);
                ivArrow.setScaleX(-1);
            }
            TextView tvTip = (TextView) contentView.findViewById(R.id.tv_ntf_tip);
            String tip = NotificationAccessGuideActivity.this.getString(R.string.ntf_access_guide_tip,
                    NotificationAccessGuideActivity.this.getString(R.string.app_name));
            tvTip.setText(tip);
            return contentView;
        }

        @Override
        public WindowManager.LayoutParams onCreateLayoutParams() {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // No window type or flags are set here, so the window uses the LayoutParams defaults
            // apart from gravity, size and format.
            params.format = PixelFormat.TRANSPARENT;
            return params;
        }

        @Override
        public void onClick(View v) {
            // The whole content view is the click target, so a tap anywhere dismisses.
            dismiss();
        }

        @Override
        public void onBackPressed() {
            // Dismissing first hides the window and finishes the activity before the base back
            // handling runs.
            dismiss();
            super.onBackPressed();
        }

        private void dismiss() {
            hide();
            NotificationAccessGuideActivity.this.finish();
        }

        @Override
        public void show() {
            super.show();
            // Back handling is re-enabled after every show, because the window is shown again on
            // each resume.
            setEnableBackEvent(true);
        }
    }

}
