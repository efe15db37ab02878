/*
 * Screen for writing user feedback and sending it, or for opening an email client prefilled with
 * diagnostic details. A send from the button or the keyboard's send action first checks the input
 * and the network. It then shows a progress dialog and restarts loader 1, which builds a
 * FeedbackLoader from the current text. onLoadFinished dismisses the dialog and reports the result
 * with a toast. On success it closes the activity after 500 ms through closeRunnable, posted on
 * the send button, which onDestroy removes.
 */
package com.zenralix.pslocker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralix.parallel.screenlock.App;

public final class FeedbackFragment extends Fragment implements
        View.OnClickListener, TextView.OnEditorActionListener, LoaderManager.LoaderCallbacks {
    public EditText mContentEdit;
    public EditText mContactsEdit;
    private ProgressDialog mProgressDialog;
    private String[] mIssueTypes;
    private View mSelectedPackageLayout;
    private Button mSendButton;
    private TextView mContactsView;
    private TextView mFeedbackMailView;

    public static FeedbackFragment newInstance(Bundle args) {
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        feedbackFragment.setArguments(args);
        return feedbackFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the inflated view is not attached to container, and layout params from
        // the XML root are not resolved against it.
        View view =  inflater.inflate(R.layout.feedback_cn_layout, null);
        mContentEdit = (EditText) view.findViewById(R.id.et_content);
        mContactsEdit = (EditText) view.findViewById(R.id.et_contacts);
        mContactsView = (TextView) view.findViewById(R.id.tv_contacts);
        mFeedbackMailView = (TextView) view.findViewById(R.id.tv_feedback_mail);
        mContactsView.setText(Html.fromHtml(getString(R.string.feedback_footer_desc)));
        mContactsView.setMovementMethod(LinkMovementMethod.getInstance());
        mFeedbackMailView.setOnClickListener(this);
        mContactsEdit.setOnEditorActionListener(this);

        mSendButton = (Button) view.findViewById(R.id.btn_send);
        mSendButton.setOnClickListener(this);
        mSelectedPackageLayout = view.findViewById(R.id.layout_selected_package);
        mIssueTypes = getResources().getStringArray(R.array.feedback_issue_type_description);
        // Uses the second entry of the issue-type array as the hint, so that array needs at least
        // two entries.
        mContentEdit.setHint(mIssueTypes[1]);

        String feedbackMailHint = getString(R.string.feedback_mail, getString(R.string.lbe_email));
        // Finds the email address inside the formatted string so only the address is styled.
        int index = feedbackMailHint.indexOf(getString(R.string.lbe_email));
        // Requires index > 0, so an address at position 0, like one not found (-1), is shown
        // without styling.
        if (index > 0) {
            // For example, an address found at 10 with length 15 styles characters 10 to 24 (end
            // 25, exclusive).
            int lastIndex = index + getString(R.string.lbe_email).length();
            SpannableString sp = new SpannableString(feedbackMailHint);
            sp.setSpan(new UnderlineSpan(), index, lastIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#2C7CFC")),
                    index, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mFeedbackMailView.setText(sp);
        } else {
            mFeedbackMailView.setText(feedbackMailHint);
        }
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the send action submits; returning false for other actions leaves them to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            submitFeedback();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSendButton) {
            submitFeedback();
        }
        else if (v == mFeedbackMailView) {
            Context context = getActivity();
            String email = getString(R.string.lbe_email);
            String subject = getString(R.string.home_item_feedback);
            StringBuilder builder = new StringBuilder();
            // The ternary has type String, so a null text would be appended as the word "null".
            builder.append(getString(R.string.email_input_prompt)).append("\n")
                    .append(mContentEdit.getText() != null ?
                            mContentEdit.getText().toString() : null).append("\n\n\n\n\n\n\n")
                    .append(getString(R.string.email_diagnostic_info)).append("\n");
            builder.append("App Version:").append("1.0.3059").append("\n")
                    .append("Android ID:")
                    .append(DeviceCapability.getAndroidId(App.getInstance().getApplicationContext()))
                    .append("\n");
            builder.append("Android Version:").append(Build.VERSION.SDK_INT).append("\n")
                    .append("Device Type:").append(Build.BRAND).append(" ").append(Build.MODEL)
                    .append("\n");
            Long totalMemory = DeviceCapability.getTotalMemory();
            // Non-positive totals report 0; otherwise the value is divided by 1024*1024 in long
            // arithmetic, so 3,000,000,000 becomes 2861.
            int totalMemo = totalMemory <= 0 ? 0 : (int) (totalMemory / (1024 * 1024)
                    + 0.5);
            builder.append("RAM:").append(totalMemo).append("M").append("\n\n")
                    .append("All of the above information is referred to help us make judgement on problems.")
                    .append("\n\n\n");
            String text = builder.toString();
            Uri uri = Uri.parse("mailto:" + email);
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto, with
            // the subject also used as the chooser title.
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(intent, subject));
        }
    }

    /**
     * Checks run in order: empty content, then empty contacts, then no network; only the first
     * failure's toast is shown and nothing is sent.
     */
    private void submitFeedback() {
        boolean success = true;
        if (TextUtils.isEmpty(mContentEdit.getText())) {
            success = false;
            Toast.makeText(getActivity(), R.string.feedback_content_invalid,
                Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mContactsEdit.getText())) {
            success = false;
            Toast.makeText(getActivity(), R.string.feedback_contact_invalid,
                Toast.LENGTH_SHORT).show();
        } else if (!DeviceCapability.isNetworkConnected(getActivity())) {
            success = false;
            Toast.makeText(getActivity() , R.string.network_disconnect_error,
                    Toast.LENGTH_SHORT).show();
        }

        if (success) {
            // The dialog is indeterminate and cannot be cancelled; onLoadFinished nulls it after
            // dismissing, so a later send usually creates a new one.
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(getContext(), null,
                    getString(R.string.uploading), true, false);
            } else {
                mProgressDialog.show();
            }
            // Loader id 1 is passed with no args, because onCreateLoader reads the text fields
            // itself. Restarting builds a new loader, so each send carries the current text.
            getLoaderManager().restartLoader(1, null, this).forceLoad();
            // The event is broadcast as soon as the load starts, whatever its outcome.
            AttributionReporter.broadcastEvent("event_click_feedback_email");
        }
    }

    @Override
    public Loader<FeedbackProto.FeedbackResult> onCreateLoader(final int id, final Bundle args) {
        // The text is read when the loader is created, which restartLoader triggers on each send.
        CharSequence content = mContentEdit.getText();
        CharSequence contacts = mContactsEdit.getText();
        return new FeedbackLoader(getContext(),
                content != null ? content.toString() : "",
                contacts != null ? contacts.toString() : "");
    }

    /**
     * isAdded guards the finish call for when the fragment has been detached during the 500 ms
     * delay.
     */
    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            if(isAdded()) {
                getActivity().finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSendButton != null) {
            mSendButton.removeCallbacks(closeRunnable);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        FeedbackProto.FeedbackResult response = (FeedbackProto.FeedbackResult)data;
        // If the fragment is no longer added, the result is dropped and the dialog is left
        // untouched.
        if (isAdded()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            // Only a non-null response with status 1 counts as success; anything else shows the
            // failure toast.
            if (response != null && response.status == 1) {
                Toast.makeText(getActivity(), R.string.feedback_result_success,
                    Toast.LENGTH_LONG).show();
                mSendButton.postDelayed(closeRunnable, 500);
            } else {
                Toast.makeText(App.getInstance(), R.string.feedback_result_failed,
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
