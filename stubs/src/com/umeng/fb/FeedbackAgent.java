// Stand-in for the Umeng feedback SDK, which no registry serves: feedback goes through the
// system's send chooser.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
        context.startActivity(Intent.createChooser(send, "意见反馈"));
    }
}
