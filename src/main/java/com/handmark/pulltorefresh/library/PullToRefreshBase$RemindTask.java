package com.handmark.pulltorefresh.library;

import android.os.Message;

import java.util.TimerTask;

class PullToRefreshBase$RemindTask extends TimerTask {
final /* synthetic */ PullToRefreshBase this$0;

PullToRefreshBase$RemindTask(final PullToRefreshBase this$0) {
    super();
    this.this$0 = this$0;
}

public void run() {
    final Message message = new Message();
    message.what = 1;
    // This runs on the Timer thread, so onReset is passed through mHandler instead of called
    // directly.
    this.this$0.mHandler.sendMessage(message);
}
}
