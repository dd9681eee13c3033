package com.handmark.pulltorefresh.library;

import android.os.Handler;
import android.os.Message;

class PullToRefreshBase$1 extends Handler {
final /* synthetic */ PullToRefreshBase this$0;

PullToRefreshBase$1(final PullToRefreshBase this$0) {
    super();
    this.this$0 = this$0;
}

public void handleMessage(final Message message) {
    switch (message.what) {
        // Only what == 1 is handled, as sent by RemindTask, and onReset runs on this handler's
        // thread.
        case 1: {
            this.this$0.onReset();
        }
    }
}
}
