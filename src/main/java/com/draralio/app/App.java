package com.draralio.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.draralio.app.net.ImageRequestHandler;

import java.util.ArrayList;

import k7.s_2;
import k7.w_2;

/**
 * Installs one shared instance at startup; a second assignment to it throws rather than replacing
 * the first.
 */
public class App extends Application {

    public static Context appContext;

    @Override
    public final void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        // Drop credentials and login flags kept in preferences.
        SharedPreferences prefs =
                getSharedPreferences("Draralio_UserPreferences", MODE_PRIVATE);
        // Edits only when a key exists, so most launches write nothing; apply() saves in the
        // background without blocking startup.
        if (prefs.contains("password") || prefs.contains("token")) {
            prefs.edit()
                    .remove("password")
                    .remove("token")
                    .apply();
        }
        // A separate preferences file from the one above; the name is read exactly as spelled
        // here.
        SharedPreferences applicationPreferences =
                getSharedPreferences("Chombuk_ApplicationPreferences", MODE_PRIVATE);
        if (applicationPreferences.contains("RememberLogin")
                || applicationPreferences.contains("LoginStatus")) {
            applicationPreferences.edit()
                    .remove("RememberLogin")
                    .remove("LoginStatus")
                    .apply();
        }

        s_2 builder = new s_2

                (this);
        ImageRequestHandler requestHandler = new ImageRequestHandler(this);
        if (builder.f == null) {
            builder.f = new ArrayList<>();
        }
        // An equal handler is rejected instead of being added twice.
        if (builder.f.contains(requestHandler)) {
            throw new IllegalStateException("RequestHandler already registered.");
        }
        builder.f.add(requestHandler);
        w_2 built = builder.a();
        // Locking on the class makes the null check and the assignment one step, so two callers
        // cannot both install an instance.
        synchronized (w_2.class) {
            if (w_2.m != null) {
                throw new IllegalStateException("Singleton instance already exists.");
            }
            w_2.m = built;
        }


    }

}
