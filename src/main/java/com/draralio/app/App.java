package com.draralio.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.draralio.app.net.ImageRequestHandler;
import com.squareup.picasso.Picasso;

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

        Picasso.Builder builder = new Picasso.Builder(this);
        ImageRequestHandler requestHandler = new ImageRequestHandler(this);
        // An equal handler is rejected instead of being added twice.
        builder.addRequestHandler(requestHandler);
        Picasso picasso = builder.build();
        // A second instance throws "Singleton instance already exists." rather than replacing
        // the first. Locking on the class makes the null check and the assignment one step, so two callers
        // cannot both install an instance.
        Picasso.setSingletonInstance(picasso);

    }

}
