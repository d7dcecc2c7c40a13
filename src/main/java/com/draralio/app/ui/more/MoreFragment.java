/*
 * Builds the More tab: it reads the account name, email and team from the Draralio_UserPreferences
 * shared preferences into the header, then wires six navigation rows through bindNavItem, each
 * with a MoreMenuRunnable whose index runs from 0 to 5, plus a logout button.
 */
package com.draralio.app.ui.more;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draralio.app.R;

import app.handlers.ClickListener;
import app.handlers.RunnableClickListener;
import app.coroutine.AppUtils;

/** Account summary and navigation to the secondary screens: Profiles, Stats, Notifications, Keep Alive,
 *  Report and Update. */
public class MoreFragment extends Fragment {

    /**
     * Fills a nav row with icon, title and subtitle and sets a click listener wrapping the
     * runnable; the subtitle view is made visible here, so it shows whatever its layout default
     * was.
     */
    public static void bindNavItem(View item, int icon, int title, String subtitle, MoreMenuRunnable action) {
        ((ImageView) item.findViewById(R.id.nav_icon)).setImageResource(icon);
        ((TextView) item.findViewById(R.id.nav_title)).setText(title);
        TextView subtitleView = item.findViewById(R.id.nav_subtitle);
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(subtitle);
        item.setOnClickListener(new RunnableClickListener(action, 2));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_more, container, false);
        Context context = requireContext();
        // A missing name reads as an empty string, and the avatar then shows ?; a name such as "
        // ana" is trimmed and its first letter upper-cased, giving A.
        String name = context.getSharedPreferences("Draralio_UserPreferences", Context.MODE_PRIVATE).getString("userName", "");
        ((TextView) root.findViewById(R.id.account_name)).setText(name);
        ((TextView) root.findViewById(R.id.account_email)).setText(context.getSharedPreferences("Draralio_UserPreferences", Context.MODE_PRIVATE).getString("email", ""));
        ((TextView) root.findViewById(R.id.avatar)).setText(AppUtils.isBlankOrNull(name) ? "?" : name.trim().substring(0, 1).toUpperCase());
        String team = context.getSharedPreferences("Draralio_UserPreferences", Context.MODE_PRIVATE).getString("teamName", "");
        TextView teamView = root.findViewById(R.id.account_team);
        // A blank team or the literal value None both count as no team and take the more_no_team
        // text.
        if (AppUtils.isBlankOrNull(team) || "None".equals(team)) {
            AppUtils.setStatusText(teamView, getString(R.string.more_no_team), 4);
        } else {
            AppUtils.setStatusText(teamView, getString(R.string.more_team, team), 6);
        }
        // Each row gets a MoreMenuRunnable with its own index, 0 to 5 in the order the rows are
        // bound here.
        bindNavItem(root.findViewById(R.id.nav_profiles), R.drawable.ic_person, R.string.more_profiles,
                getString(R.string.more_profiles_body), new MoreMenuRunnable(this, 0));
        bindNavItem(root.findViewById(R.id.nav_stats), R.drawable.ic_bar_chart, R.string.more_stats,
                getString(R.string.more_stats_body), new MoreMenuRunnable(this, 1));
        bindNavItem(root.findViewById(R.id.nav_notifications), R.drawable.ic_notifications, R.string.more_notifications,
                getString(R.string.more_notifications_body), new MoreMenuRunnable(this, 2));
        bindNavItem(root.findViewById(R.id.nav_keep_alive), R.drawable.ic_battery, R.string.more_keep_alive,
                getString(R.string.more_keep_alive_body), new MoreMenuRunnable(this, 3));
        bindNavItem(root.findViewById(R.id.nav_report), R.drawable.ic_bug_report, R.string.more_report,
                getString(R.string.more_report_body), new MoreMenuRunnable(this, 4));
        // The update row's subtitle is the more_version text filled with the fixed version string.
        bindNavItem(root.findViewById(R.id.nav_update), R.drawable.ic_system_update, R.string.more_update,
                getString(R.string.more_version, "2.5.3"), new MoreMenuRunnable(this, 5));

        root.findViewById(R.id.btn_logout).setOnClickListener(new ClickListener(5, this));
        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set in onResume so the title is restored each time this screen comes back to the front.
        requireActivity().setTitle(R.string.tab_more);
    }
}
