package app.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.draralio.app.GetterAndSetters.Configuration;

/** The app's preference helpers. */
public abstract class ThemeUtils {

    /** The work selection (job, link, profile) that WorkPrefs saves. */
    public static Configuration loadConfiguration(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("Draralio_ConfigurePreference", Context.MODE_PRIVATE);
        return new Configuration(prefs.getString("profileId", null), prefs.getString("profileName", null),
                prefs.getString("profileLink", null), prefs.getString("jobId", null), prefs.getString("postLink", null),
                prefs.getString("jobTitle", null), prefs.getString("jobDescription", null),
                prefs.getString("jobStatus", null), prefs.getBoolean("applyAsTeam", false),
                prefs.getString("postLinkText", null), prefs.getString("postLinkId", null));
    }
}
