package com.zenralix.pslocker;

import android.content.Context;

/**
 * The request type is fixed to USER_FEEDBACK. Content and contacts are captured at construction,
 * so later edits are not sent.
 */
public final class FeedbackLoader extends BaseLoader {
    private String content;
    private String contacts;
    public FeedbackLoader(Context context, String content, String contacts) {
        super(context);
        this.content = content;
        this.contacts = contacts;
    }

    @Override
    public Object loadInBackground() {
        FeedbackProto.FeedbackRequest request = ApiUrlPicker.buildFeedbackRequest("USER_FEEDBACK", content, contacts);
        return ApiUrlPicker.postFeedback(getContext(), request);
    }
}
