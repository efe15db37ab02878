/*
 * Background loader that builds a USER_FEEDBACK request from the content and contact strings fixed
 * at construction and returns the result of ApiClient.postFeedback, which FeedbackFragment casts
 * to FeedbackResult.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public final class FeedbackLoader extends AsyncTaskLoader {
    private String content;
    private String contacts;
    public FeedbackLoader(Context context, String content, String contacts) {
        super(context);
        this.content = content;
        this.contacts = contacts;
    }

    @Override
    public Object loadInBackground() {
        FeedbackProto.FeedbackRequest request = ApiClient.buildFeedbackRequest("USER_FEEDBACK", content, contacts);
        return ApiClient.postFeedback(getContext(), request);
    }
}
