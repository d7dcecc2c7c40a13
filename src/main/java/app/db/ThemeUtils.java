package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.draralio.app.GetterAndSetters.Configuration;
import com.draralio.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec;
import com.google.android.material.progressindicator.IndeterminateDrawable;

/** The app's preference helpers. */
public abstract class ThemeUtils {

    /** The work selection (job, link, profile) that WorkPrefs saves. */
    public static Configuration getWorkSettings(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("Draralio_ConfigurePreference", Context.MODE_PRIVATE);
        return new Configuration(prefs.getString("profileId", null), prefs.getString("profileName", null),
                prefs.getString("profileLink", null), prefs.getString("jobId", null), prefs.getString("postLink", null),
                prefs.getString("jobTitle", null), prefs.getString("jobDescription", null),
                prefs.getString("jobStatus", null), prefs.getBoolean("applyAsTeam", false),
                prefs.getString("postLinkText", null), prefs.getString("postLinkId", null));
    }

    /** The theme's colour for the attribute, or the default when the theme has none. */
    public static int resolveColor(Context context, int attr, int defaultColor) {
        return MaterialColors.getColor(context, attr, defaultColor);
    }

    /**
     * Shows a small spinner in place of the button's icon while busy, and puts the icon back
     * after. The icon is kept in a tag, so repeated calls with the same value change nothing.
     */
    public static void setBusy(MaterialButton button, boolean busy) {
        if (busy == (button.getTag(R.id.busy_icon) != null)) {
            return;
        }
        if (busy) {
            Context context = button.getContext();
            button.setTag(R.id.busy_icon, new Drawable[]{button.getIcon()});
            button.setIcon(IndeterminateDrawable.createCircularDrawable(context, new CircularProgressIndicatorSpec(context,
                    null, 0, R.style.Widget_Material3_CircularProgressIndicator_ExtraSmall)));
        } else {
            button.setIcon(((Drawable[]) button.getTag(R.id.busy_icon))[0]);
            button.setTag(R.id.busy_icon, null);
        }
    }
}
