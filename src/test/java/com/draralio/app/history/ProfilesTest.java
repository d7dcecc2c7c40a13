/*
 * Checks the profiles screen reached from More. It covers listing the visible profiles, falling
 * back to the saved list when the server cannot be used, the row menu's use, open and hide actions
 * with undo, and adding a profile through AddProfileSheet with its input checks. Row actions go
 * through choose, which opens the row's popup and calls its click listener. visibleOnServer reads
 * back the sorted ids the server lists, which is how the tests check what was saved remotely.
 */
package com.draralio.app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.Dto;
import com.draralio.app.ui.more.AddProfileSheet;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.AndroidKeyStoreProvider;

public class ProfilesTest extends ScreenTest {

    private RecyclerView openProfiles() throws Exception {
        openTab(R.id.nav_more);
        click(view(R.id.nav_profiles));
        return view(R.id.list);
    }

    @Test
    public void profilesListsTheVisibleProfilesByName() throws Exception {
        RecyclerView list = openProfiles();

        // The two visible profiles, in name order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).containsAll(List.of("Amira H.", "https://www.facebook.com/amira.h.demo")));
        assertTrue(texts(row(list, 1)).contains("Amira Haddad"));
        assertEquals(context.getString(R.string.more_profiles), title());
    }

    @Test
    public void withoutTheServerTheSavedListShowsWithItsDate() throws Exception {
        openProfiles();
        // Goes back to More so that opening the entry again reloads the list.
        main.getOnBackPressedDispatcher().onBackPressed();
        settle();
        // With access tokens expired and the device keys gone, the reload cannot be served by the
        // server.
        server.expireAccessTokens();
        AndroidKeyStoreProvider.clear();

        click(view(R.id.nav_profiles));
        RecyclerView list = view(R.id.list);

        assertEquals(2, list.getAdapter().getItemCount());
        // The note is formatted with an empty date and trimmed, so only its fixed start is
        // compared and the real date may follow.
        assertTrue(snackbar().startsWith(context.getString(R.string.saved_data_note, "").trim()));
    }

    @Test
    public void useMakesAProfileTheWorkProfile() throws Exception {
        RecyclerView list = openProfiles();
        choose(row(list, 1), R.id.action_use);

        // Row 1 holds the profile pf-1, so using it stores that id under profileId.
        assertEquals("pf-1", prefs("Draralio_ConfigurePreference").getString("profileId", null));
        assertTrue(texts(row(list, 1)).contains(context.getString(R.string.status_selected)));
        assertEquals(context.getString(R.string.work_profile_selected), snackbar());
    }

    @Test
    public void openShowsTheProfileInTheBrowser() throws Exception {
        RecyclerView list = openProfiles();
        choose(row(list, 0), R.id.action_open);

        Intent view = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.facebook.com/amira.h.demo"), view.getData());
    }

    @Test
    public void hideTakesAProfileOffTheListAndUndoBringsItBack() throws Exception {
        RecyclerView list = openProfiles();
        choose(row(list, 0), R.id.action_hide);

        // After hiding row 0 only pf-1 stays visible, so row 0 was pf-2.
        assertEquals(List.of("pf-1"), visibleOnServer());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.profile_hidden), snackbar());

        // Undo from the snackbar makes pf-2 visible again both on the server and in the list.
        snackbarAction();

        assertEquals(List.of("pf-1", "pf-2"), visibleOnServer());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void hidingTheWorkProfileUnsetsIt() throws Exception {
        RecyclerView list = openProfiles();
        choose(row(list, 0), R.id.action_use);
        // Row 0 becomes the work profile and is then hidden; profileId is set to an empty string
        // rather than removed.
        choose(row(list, 0), R.id.action_hide);

        assertEquals("", prefs("Draralio_ConfigurePreference").getString("profileId", null));
    }

    @Test
    public void aProfileAddedInTheSheetJoinsTheList() throws Exception {
        RecyclerView list = openProfiles();
        AddProfileSheet sheet = openSheet();
        sheet.nameInput.setText("Amira Page");
        sheet.urlInput.setText("https://www.facebook.com/amira.page.demo");
        click(sheet.saveButton);

        assertEquals(3, visibleOnServer().size());
        // Either state counts as closed, since dismissal may still be running.
        assertTrue(sheet.isRemoving() || !sheet.isAdded());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void theSheetAsksForANameAndAWebLink() throws Exception {
        openProfiles();
        AddProfileSheet sheet = openSheet();
        // A URL with no scheme and no name: both errors must show, and the server still lists two
        // profiles.
        sheet.urlInput.setText("www.facebook.com/amira.page.demo");
        click(sheet.saveButton);

        assertEquals(context.getString(R.string.profile_name_required), sheet.nameLayout.getError().toString());
        assertEquals(context.getString(R.string.profile_url_invalid), sheet.urlLayout.getError().toString());
        assertEquals(2, visibleOnServer().size());
    }

    /** Opens a row's menu and picks an action. */
    private void choose(android.view.View row, int action) throws Exception {
        click(row.findViewById(R.id.profile_menu));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the chosen item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
        settle();
    }

    private AddProfileSheet openSheet() throws Exception {
        click(view(R.id.fab_add));
        return (AddProfileSheet) shown().getChildFragmentManager().findFragmentByTag("add_profile");
    }

    private List<String> visibleOnServer() {
        // Sorted so the comparisons do not depend on the order the server returns.
        return ((List<Dto.Profile>) DraralioApi.getProfiles(context)).stream().map(p -> p.id).sorted().toList();
    }
}
