package com.draralio.app.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts {@link PostLinkDialog} for a queued item opened from capture.
 */
public class PostLinkActivity extends AppCompatActivity {
  public static final int INITIAL_VALUE;

  static {
    INITIAL_VALUE = 0;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String queueId = getIntent().getStringExtra("queueId");
    if (queueId == null) {
      // Nothing to show without a queue id.
      finish();
      return;
    }

    if (savedInstanceState == null) {
      // First creation only: a recreated activity keeps the restored dialog.
      int initialValue = PostLinkDialog.INITIAL_VALUE;
      Bundle args = new Bundle();
      // queueId is non-null here, and this activity always sets fromCapture to true.
      args.putString("queueId", queueId);
      args.putBoolean("fromCapture", true);
      PostLinkDialog dialog = new PostLinkDialog();
      dialog.setArguments(args);
      // The dialog is shown under the tag "post_link".
      dialog.show(getSupportFragmentManager(), "post_link");
    }
  }

  @Override
  public final void finish() {
    // The transition override comes after super.finish so that closing has no animation.
    super.finish();
    // Close without a transition animation.
    overridePendingTransition(0, 0);
  }
}
