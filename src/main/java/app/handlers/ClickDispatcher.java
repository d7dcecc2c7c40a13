/*
 * Routes clicks from many screens through one View.OnClickListener, where the int kind picks the
 * action and owner and extra carry the objects that action casts and uses. Kinds 0 to 8 cover
 * starting an app update download, showing a feedback screenshot, choosing a job's post link,
 * opening a link, opening job details, deleting a stored notification, selecting a profile,
 * showing a profile action menu, and running a picker item. Any other kind wraps another listener
 * behind a ClickGate. Each caller must pair kind with owner and extra of the types that case casts
 * to, or onClick throws ClassCastException.
 */
package app.handlers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.draralio.app.GetterAndSetters.Notification;
import com.draralio.app.R;
import app.coroutine.AppUtils;
import com.draralio.app.net.AppUpdater;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ReplyMessageCallback;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.UpdateDialog;
import com.draralio.app.ui.history.ScreenshotViewer;
import com.draralio.app.ui.jobs.JobDetailFragment;
import com.draralio.app.ui.jobs.JobsAdapter;
import com.draralio.app.ui.jobs.LinkItem;
import com.draralio.app.ui.jobs.LinksAdapter;
import com.draralio.app.ui.more.MessagesFragment;
import com.draralio.app.ui.more.ProfileHideCallback;
import com.draralio.app.ui.more.ProfileMenuItemListener;
import com.draralio.app.ui.more.ProfilesAdapter;
import com.draralio.app.ui.more.ProfilesFragment;
import com.draralio.app.ui.work.PickerAdapter;
import com.draralio.app.ui.work.PickerItem;
import com.draralio.app.ui.work.PickerSheet;
import com.draralio.app.ui.work.WorkPrefs;

import java.text.MessageFormat;

import history.FeedbackAdapter;
import adapters.MessageAdapter;
import com.google.gson.Gson;
import common.UpdateDownloadCallback;
import db.DbHelper;
import widget.ClickGate;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values 0 to 8 have their own cases and every other value
     * takes the default branch.
     */
    public final int kind;
    /**
     * Main object for the chosen kind, such as the dialog, adapter, context or gate that the
     * branch casts it to.
     */
    public final Object owner;
    /**
     * Second object for the chosen kind, such as the AlertDialog, the clicked item or the wrapped
     * listener.
     */
    public final Object extra;

    public ClickDispatcher(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                UpdateDialog dialog = (UpdateDialog) owner;
                AlertDialog alertDialog = (AlertDialog) extra;
                // The pending flag turns repeated taps into no-ops once a download has started,
                // and both buttons are disabled so the dialog cannot be used while the
                // indeterminate progress box is showing.
                if (dialog.pending) return;
                dialog.pending = true;
                View positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                View negativeBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (positiveBtn != null) positiveBtn.setEnabled(false);
                if (negativeBtn != null) negativeBtn.setEnabled(false);
                dialog.progressBox.setVisibility(View.VISIBLE);
                dialog.progressBar.setIndeterminate(true);
                FragmentActivity activity = dialog.requireActivity();
                Dto.LatestApp latestApp = dialog.latestApp;
                UpdateDownloadCallback callback = new UpdateDownloadCallback(dialog, alertDialog, 0);
                Context appContext = activity.getApplicationContext();
                // From Android O, installing a downloaded APK needs the per-app unknown-sources
                // permission. Without it, the user is sent to that settings page for this package,
                // and the callback is completed with an empty string so no download is started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !appContext.getPackageManager().canRequestPackageInstalls()) {
                    Toast.makeText(appContext, appContext.getString(R.string.update_allow_install), Toast.LENGTH_LONG).show();
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse(MessageFormat.format("package:{0}", appContext.getPackageName()))));
                    callback.onComplete("");
                    return;
                }
                Looper mainLooper = Looper.getMainLooper();
                // The updater is given a Handler on the main looper. The request is run through
                // RequestDispatcher with the first argument 1, and its reply goes to the same
                // UpdateDownloadCallback.
                Handler handler = new Handler(mainLooper);
                RequestDispatcher.executeRequest(1, new AppUpdater(appContext, latestApp, handler, callback), new ReplyMessageCallback(callback));
                break;
            }
            case 1: {
                FeedbackAdapter adapter = (FeedbackAdapter) owner;
                Dto.Feedback feedback = (Dto.Feedback) extra;
                Fragment feedbackFragment = adapter.fragment;
                // Copies the feedback's screenshot fields into a new Screenshot so that
                // ScreenshotViewer can show it inside the adapter's fragment.
                Dto.Screenshot screenshot = new Dto.Screenshot();
                screenshot.id = feedback.screenshotId;
                screenshot.imageUrl = feedback.imageUrl;
                screenshot.jobTitle = feedback.jobTitle;
                screenshot.feedback = feedback.message;
                screenshot.createDate = feedback.createDate;
                ScreenshotViewer.show(feedbackFragment.getChildFragmentManager(), screenshot, false);
                break;
            }
            case 2: {
                LinksAdapter adapter = (LinksAdapter) owner;
                LinkItem item = (LinkItem) extra;
                Dto.Link link = item.link;
                JobDetailFragment jobDetailFragment = adapter.fragment;
                Context context = jobDetailFragment.requireContext();
                Dto.Job job = jobDetailFragment.job;
                // The job and the chosen link are written through one editor and applied together,
                // and only then is the work button refreshed.
                SharedPreferences.Editor prefEditor = WorkPrefs.getPrefsEditor(context);
                WorkPrefs.saveJob(context, prefEditor, job);
                WorkPrefs.savePostLink(prefEditor, link);
                prefEditor.apply();
                jobDetailFragment.updateWorkButton();
                String id = link.id;
                String oldId = jobDetailFragment.postLinkId;
                // A blank or null link id is stored as null. Both the old and the new id are
                // refreshed, so the highlight moves between rows; for example, going from "a" to
                // "b" redraws both the "a" row and the "b" row.
                jobDetailFragment.postLinkId = AppUtils.isBlankOrNull(id) ? null : id;
                LinksAdapter linksAdapter = jobDetailFragment.linkList;
                linksAdapter.refreshLinkById(oldId);
                linksAdapter.refreshLinkById(jobDetailFragment.postLinkId);
                AppUtils.showSnackbarById(R.string.work_link_selected, jobDetailFragment);
                break;
            }
            case 3: {
                Context context = (Context) owner;
                LinkItem item = (LinkItem) extra;
                AppUtils.openLink(context, item.link.link);
                break;
            }
            case 4: {
                JobsAdapter adapter = (JobsAdapter) owner;
                Dto.Job job = (Dto.Job) extra;
                // The host activity is cast to ActivityHost and then to MainActivity. The job
                // travels to JobDetailFragment as Gson JSON under the "job" argument key.
                ActivityHost host = (ActivityHost) adapter.jobsFragment.requireActivity();
                Bundle bundle = new Bundle();
                bundle.putString("job", new Gson().toJson(job));
                Fragment fragment = new JobDetailFragment();
                fragment.setArguments(bundle);
                ((MainActivity) host).showFragment(fragment);
                break;
            }
            case 5: {
                MessageAdapter adapter = (MessageAdapter) owner;
                Notification notification = (Notification) extra;
                MessagesFragment messagesFragment = adapter.fragment;
                Context appContext = messagesFragment.requireContext().getApplicationContext();
                int id = notification.getId();
                DbHelper helper = new DbHelper(appContext);
                SQLiteDatabase db = helper.getWritableDatabase();
                // The int id is placed straight into the SQL, so id 42 gives "delete from
                // Notification where id=42". The list is reloaded afterwards so the removed row
                // disappears.
                db.execSQL("delete from Notification where id=" + id);
                messagesFragment.loadMessages();
                break;
            }
            case 6: {
                ProfileHideCallback profileCallback = (ProfileHideCallback) owner;
                Dto.Profile profile = (Dto.Profile) extra;
                ProfilesFragment profilesFragment = profileCallback.fragment;
                profilesFragment.selectProfile(profile, false);
                break;
            }
            case 7: {
                ProfilesAdapter profilesAdapter = (ProfilesAdapter) owner;
                PopupMenu popupMenu;
                Dto.Profile profile = (Dto.Profile) extra;
                ProfilesFragment profilesFragment = profilesAdapter.fragment;
                Context context = profilesFragment.requireContext();
                // The popup is anchored to the clicked view, and its item listener gets both the
                // fragment and the profile the row shows.
                popupMenu = new PopupMenu(context, view);
                popupMenu.inflate(R.menu.profile_actions);
                ProfileMenuItemListener itemListener = new ProfileMenuItemListener(profilesFragment, profile);
                popupMenu.setOnMenuItemClickListener(itemListener);
                popupMenu.show();
                break;
            }
            case 8: {
                PickerAdapter adapter = (PickerAdapter) owner;
                PickerItem item = (PickerItem) extra;
                PickerSheet pickerSheet = adapter.sheet;
                Runnable action = item.action;
                // An item with no action does nothing and leaves the sheet open. Otherwise the
                // action runs first, then the sheet's mode is published to the parent fragment
                // manager as the "picker_result" fragment result, and the sheet is dismissed last.
                if (action == null) return;
                action.run();
                Bundle resultBundle = new Bundle();
                resultBundle.putString("mode", pickerSheet.mode);
                pickerSheet.getParentFragmentManager().setFragmentResult("picker_result", resultBundle);
                pickerSheet.dismiss();
                break;
            }
            default: {
                ClickGate gate = (ClickGate) owner;
                View.OnClickListener listener = (View.OnClickListener) extra;
                // The wrapped listener handles the click first. gate.release(1) runs only after
                // that listener returns normally.
                listener.onClick(view);
                gate.release(1);
                break;
            }
        }
    }
}
