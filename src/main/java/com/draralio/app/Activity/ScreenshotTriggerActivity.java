/*
 * Relays the launching intent's action to FloatingWidgetService as a start command, then closes at
 * once.
 */
package com.draralio.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draralio.app.Services.FloatingWidgetService;

public class ScreenshotTriggerActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A failed service start is swallowed so the activity still finishes.
            startService(new Intent(this, FloatingWidgetService.class).setAction(getIntent().getAction()));
        } catch (Exception e) { }

        finish();
        overridePendingTransition(0, 0);
    }
}
