package com.draralio.app.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.draralio.app.net.SessionStore;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.auth.LoginActivity;

import app.ui.dialog.m_2;

import g0.e_2;

public class SplashScreen extends m_2 {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        e_2 splashScreen = new e_2(this);
        // Runs before super.onCreate; keep it ahead of that call.
        splashScreen.a.a();
        super.onCreate(savedInstanceState);

        // Open the main screen when a session exists, otherwise the login screen.
        Class<?> target = SessionStore.hasSession(getApplicationContext())
                ? MainActivity.class
                : LoginActivity.class;
        startActivity(new Intent(this, target));
        // Finishing removes the splash from the back stack, so Back does not return here.
        finish();
    }
}
