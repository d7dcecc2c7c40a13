/*
 * Shows the system splash screen, then sends the user to the main or login screen and closes
 * itself.
 */
package com.draralio.app.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.draralio.app.net.SessionStore;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.auth.LoginActivity;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Installing before super.onCreate lets the splash theme take effect before the window is
        // set up.
        androidx.core.splashscreen.SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // Open the main screen when a session exists, otherwise the login screen.
        Class<?> target = SessionStore.hasSession(getApplicationContext())
                ? MainActivity.class
                : LoginActivity.class;
        startActivity(new Intent(this, target));
        // Finishing drops this screen from the back stack.
        finish();
    }
}
