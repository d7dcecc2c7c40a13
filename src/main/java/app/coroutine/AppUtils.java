/*
 * Static helpers shared across the app: shared constants, a vendor group number from
 * Build.MANUFACTURER, scrollbar math for a list layout, launching settings and links, status-chip
 * colouring, fragment snackbars, image requests, tooltips, continuation description, state
 * unwrapping and index or range checks. Apart from the static constants the helpers keep no state.
 * Snackbar calls run showSnackbarById → showSnackbar → makeSnackbar, with the first two checking
 * that the fragment has an activity. bindStatus feeds setStatusText. openAppSettings goes through
 * startActivitySafely, while openLink starts its own intent.
 */
package app.coroutine;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.handlers.DateUtils;

import com.draralio.app.R;
import com.draralio.app.net.DeviceKey;
import com.draralio.app.ui.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import h.w3_2;
import h.y3_2;

import java.util.Date;
import java.util.Locale;

public abstract class AppUtils {
    /**
     * These are created once at class load: seven DeviceKey constants, each given its own name and
     * the same second argument 2, and two EmptyState constants, one built with false and one with
     * true.
     */
    public static final DeviceKey resumeToken = new DeviceKey("RESUME_TOKEN", 2);
    public static final DeviceKey closedEmpty = new DeviceKey("CLOSED_EMPTY", 2);
    public static final DeviceKey completingAlready = new DeviceKey("COMPLETING_ALREADY", 2);
    public static final DeviceKey completingWaitingChildren = new DeviceKey("COMPLETING_WAITING_CHILDREN", 2);
    public static final DeviceKey completingRetry = new DeviceKey("COMPLETING_RETRY", 2);
    public static final DeviceKey tooLateToCancel = new DeviceKey("TOO_LATE_TO_CANCEL", 2);
    public static final DeviceKey sealed = new DeviceKey("SEALED", 2);
    public static final EmptyState falseResult = new EmptyState(false);
    public static final EmptyState trueResult = new EmptyState(true);

    /**
     * Maps the device manufacturer to a vendor group number; 9 when unknown.
     */
    public static int getManufacturerTier() {
        // Build.MANUFACTURER is read on each call. A null value becomes the empty string, which
        // matches no case and so yields 9.
        String mfr = android.os.Build.MANUFACTURER;
        if (mfr == null) mfr = "";
        // Trimming and lowercasing with Locale.ROOT make the match ignore surrounding spaces and
        // capitals, whatever the device locale, so " ABC " compares as "abc". The group numbers
        // are not in case order: 6 comes before 5.
        mfr = mfr.trim().toLowerCase(Locale.ROOT);

        switch (mfr) {
            case "xiaomi":
            case "redmi":
            case "poco":
                return 1;

            case "oppo":
            case "realme":
                return 2;

            case "oneplus":
                return 3;

            case "vivo":
            case "iqoo":
                return 4;

            case "samsung":
                return 6;
            case "huawei":
            case "honor":
                return 5;

            case "asus":
                return 8;

            case "tecno":
            case "infinix":
            case "itel":
            case "tecno mobile limited":
            case "infinix mobility limited":
                return 7;

            default:
                return 9;
        }
    }

    // Scrollbar extent, offset and range computations for a layout manager.

    public static int computeScrollExtent(k1.h1_2 state, k1.h0_2 helper, View c1, View c2, k1.w0_2 layoutManager, boolean smoothScrollbarEnabled) {
        // All three scroll computations return 0 unless layoutManager.v() and state.b() are both
        // non-zero and both views are non-null.
        if (layoutManager.v() != 0 && state.b() != 0 && c1 != null && c2 != null) {
            if (!smoothScrollbarEnabled) {
                // Without smooth scrolling the extent counts items: the absolute gap between the
                // two views' H values plus one, so H values 3 and 7 give 5.
                return Math.abs(k1.w0_2.H(c1) - k1.w0_2.H(c2)) + 1;
            } else {
                // With smooth scrolling the extent is helper.b(c2) minus helper.d(c1), capped at
                // helper.g(). For example 900 − 100 = 800, and a g() of 600 gives 600.
                int scrolledPixelsZoomedOut = helper.b(c2) - helper.d(c1);
                return Math.min(helper.g(), scrolledPixelsZoomedOut);
            }
        } else {
            return 0;
        }
    }

    public static int computeScrollOffset(k1.h1_2 state, k1.h0_2 helper, View c1, View c2, k1.w0_2 layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if (layoutManager.v() != 0 && state.b() != 0 && c1 != null && c2 != null) {
            int minPosition = Math.min(k1.w0_2.H(c1), k1.w0_2.H(c2));
            int maxPosition = Math.max(k1.w0_2.H(c1), k1.w0_2.H(c2));
            // With state.b() of 100 and H values 10 and 19, itemsBefore is 10 in normal layout and
            // 100 − 19 − 1 = 80 in reverse layout. Both forms are clamped at 0.
            int itemsBefore = reverseLayout ? Math.max(0, state.b() - maxPosition - 1) : Math.max(0, minPosition);
            if (!smoothScrollbarEnabled) {
                return itemsBefore;
            } else {
                int laidOutArea = Math.abs(helper.b(c2) - helper.d(c1));
                int itemRange = Math.abs(k1.w0_2.H(c1) - k1.w0_2.H(c2)) + 1;
                // Smooth mode scales itemsBefore by the average area per laid-out item. An area of
                // 500 over 10 items gives 50, so 10 items before yields 500, plus helper.f() −
                // helper.d(c1), and the sum is rounded.
                float avgSizePerRow = ((float) laidOutArea) / ((float) itemRange);
                return Math.round(((float) itemsBefore) * avgSizePerRow + ((float) (helper.f() - helper.d(c1))));
            }
        } else {
            return 0;
        }
    }

    public static int computeScrollRange(k1.h1_2 state, k1.h0_2 helper, View c1, View c2, k1.w0_2 layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.v() != 0 && state.b() != 0 && c1 != null && c2 != null) {
            if (!smoothScrollbarEnabled) {
                return state.b();
            } else {
                int laidOutArea = helper.b(c2) - helper.d(c1);
                int laidOutRange = Math.abs(k1.w0_2.H(c1) - k1.w0_2.H(c2)) + 1;
                // The average area per item is scaled to all state.b() items: 500 over 10 items,
                // times 100, gives 5000. The int cast truncates any fraction.
                return (int) ((((float) laidOutArea) / ((float) laidOutRange)) * ((float) state.b()));
            }
        } else {
            return 0;
        }
    }

    public static final String identityHex(Object obj) {
        // The identity hash ignores any hashCode override, so objects that compare equal still get
        // distinct text. An identity hash of 255 gives "ff".
        return Integer.toHexString(System.identityHashCode(obj));
    }

    public static boolean isBlankOrNull(String value) {
        // The literal "null" is compared untrimmed, so "null" and "   " return true while " null "
        // returns false.
        return value == null
                || value.trim().isEmpty()
                || "null".equals(value);
    }

    public static void openAppSettings(Context ctx) {
        // The package: URI points the settings screen at this app's own package.
        // startActivitySafely's false result on failure is ignored here.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + ctx.getPackageName())
        );
        startActivitySafely(ctx, intent);
    }

    public static void openLink(Context ctx, String url) {
        Uri uri = url == null ? null : Uri.parse(url.trim());
        String scheme = uri == null || uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (!scheme.equals("https") && !scheme.equals("http")) {
            Toast.makeText(ctx, R.string.link_cannot_open, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // CATEGORY_BROWSABLE limits the match to activities that accept browsable links. Only
            // ActivityNotFoundException is caught, so other exceptions reach the caller.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri)
                    .addCategory(Intent.CATEGORY_BROWSABLE));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, R.string.link_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    public static void setStatusText(TextView view, String text, int kind) {
        Context ctx = view.getContext();
        // Kinds start at 1; 0 is rejected.
        if (kind == 0) {
            throw null;
        }
        // Kind 4, and any kind above 6, falls to the default surface pair. MaterialColors.getColor
        // returns the default 0 when the theme lacks the attribute.
        int bg, fg;
        switch (kind) {
            case 1 -> {
                bg = ContextCompat.getColor(ctx, R.color.status_approvedContainer);
                fg = ContextCompat.getColor(ctx, R.color.status_onApprovedContainer);
            }
            case 2 -> {
                bg = ContextCompat.getColor(ctx, R.color.status_pendingContainer);
                fg = ContextCompat.getColor(ctx, R.color.status_onPendingContainer);
            }
            case 5 -> {
                bg = MaterialColors.getColor(ctx, R.attr.colorPrimaryContainer, 0);
                fg = MaterialColors.getColor(ctx, R.attr.colorOnPrimaryContainer, 0);
            }
            case 3 -> {
                bg = MaterialColors.getColor(ctx, R.attr.colorErrorContainer, 0);
                fg = MaterialColors.getColor(ctx, R.attr.colorOnErrorContainer, 0);
            }
            case 6 -> {
                bg = MaterialColors.getColor(ctx, R.attr.colorTertiaryContainer, 0);
                fg = MaterialColors.getColor(ctx, R.attr.colorOnTertiaryContainer, 0);
            }
            default -> {
                bg = MaterialColors.getColor(ctx, R.attr.colorSurfaceContainerHighest, 0);
                fg = MaterialColors.getColor(ctx, R.attr.colorOnSurfaceVariant, 0);
            }
        }
        view.setText(text);
        // The colour is applied as a background tint, so it only shows if the view has a
        // background. Visibility is set last, after the text and colours.
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(bg));
        view.setTextColor(fg);
        view.setVisibility(View.VISIBLE);
    }

    public static void bindStatus(TextView view, boolean approved, boolean rejected) {
        final var ctx = view.getContext();
        // Approval wins over rejection: with both flags true the approved chip shows, and with
        // neither true the pending chip shows.
        if (approved) {
            setStatusText(view, ctx.getString(R.string.status_approved), 1);
        } else if (rejected) {
            setStatusText(view, ctx.getString(R.string.status_rejected), 3);
        } else {
            setStatusText(view, ctx.getString(R.string.status_pending), 2);
        }
    }

    public static void showSavedNote(Fragment fragment, long updatedAt) {
        // Shows nothing when the fragment has no context.
        if (fragment.getContext() == null) return;
        // updatedAt is taken as epoch milliseconds for the Date, formatted by
        // DateUtils.formatRelativeDate and inserted into saved_data_note.
        String msg = fragment.getString(R.string.saved_data_note,
                DateUtils.formatRelativeDate(fragment.requireContext(), new Date(updatedAt)));
        showSnackbar(fragment, msg);
    }

    /**
     * Builds an image request: a valid screenshot id loads through the
     * screenshot scheme with a stable key, anything else loads the given url.
     */
    public static RequestCreator createScreenshotRequest(String url, String screenshotId) {
        // Only an id of 1 to 64 letters, digits, underscores or hyphens qualifies. "ab_1" passes,
        // while "a b" or a 65-character id falls through to loading the plain url.
        if (!isBlankOrNull(screenshotId) && screenshotId != null && screenshotId.matches("[A-Za-z0-9_-]{1,64}")) {
            Picasso loader = Picasso.get();
            if (isBlankOrNull(url)) {
                url = null;
            }
            // A url that is blank or the literal "null" was nulled above, so no u parameter is
            // added. Otherwise the trimmed url travels in u.
            Uri.Builder builder = new Uri.Builder().scheme("draralio-shot").authority("screenshot").appendPath(screenshotId);
            if (url != null && !url.trim().isEmpty()) {
                builder.appendQueryParameter("u", url.trim());
            }
            Uri uri = builder.build();
            RequestCreator request = loader.load(uri);
            // The stable key makes Picasso cache by screenshot id alone, so the same id reached
            // with different u values shares one cache entry.
            request.stableKey("screenshot:" + screenshotId);
            return request;
        }
        return Picasso.get().load(isBlankOrNull(url) ? null : url);
    }

    public static void setDrawableTint(Drawable drawable, int tintColor) {
        c0.a_2.g(drawable, tintColor);
    }

    public static void setDrawableTintList(Drawable drawable, ColorStateList tint) {
        c0.a_2.h(drawable, tint);
    }

    public static void setDrawableTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        c0.a_2.i(drawable, tintMode);
    }

    public static void setTooltipText(View view, CharSequence tooltipText) {
        if (Build.VERSION.SDK_INT >= 26) {
            w3_2.a(view, tooltipText);
            return;
        }
        // Below API 26, if the handler held in y3_2.C belongs to this view, y3_2.b(null) is called
        // before anything else.
        y3_2 pendingHandler = y3_2.C;
        if (pendingHandler != null && pendingHandler.s == view) {
            y3_2.b(null);
        }

        // For null or empty text, a y3_2.D handler belonging to this view has a() called. Then the
        // long-click and hover listeners are removed and long-clicking is disabled.
        if (TextUtils.isEmpty(tooltipText)) {
            y3_2 activeHandler = y3_2.D;
            if (activeHandler != null && activeHandler.s == view) {
                activeHandler.a();
            }
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
            view.setOnHoverListener(null);
            return;
        }
        // For non-empty text a y3_2 is constructed for the view and text. No reference to it is
        // kept here.
        new y3_2(view, tooltipText);
    }

    public static void showSnackbarById(int resId, Fragment fragment) {
        // The check comes before getString, so the string is not resolved without an activity.
        if (fragment.getActivity() == null) {
            return;
        }
        showSnackbar(fragment, fragment.getString(resId));
    }

    public static void showSnackbar(Fragment fragment, String message) {
        // The fragment must have an activity and must not be detached; otherwise the message is
        // dropped without notice.
        if (fragment.getActivity() != null && !fragment.isDetached()) {
            makeSnackbar(fragment, message).show();
        }
    }

    // Builds a snackbar, anchored above the bottom navigation when that is visible.
    public static Snackbar makeSnackbar(Fragment fragment, String message) {
        // requireActivity throws IllegalStateException when there is no activity, which is why
        // showSnackbar checks first.
        View view = fragment.requireActivity().findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        if (fragment.requireActivity() instanceof MainActivity) {
            BottomNavigationView navView = ((MainActivity) fragment.requireActivity()).bottomNav;
            // Visibility is read when the snackbar is built, not when it is shown.
            if (navView != null && navView.getVisibility() == View.VISIBLE) {
                snackbar.setAnchorView(navView);
            }
        }
        return snackbar;
    }

    public static boolean startActivitySafely(Context ctx, Intent intent) {
        try {
            // addFlags changes the caller's own Intent, so the new-task flag stays on it after
            // this call. A missing handler or a SecurityException gives false instead of an
            // exception.
            ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException
                 | SecurityException ignored) {
            return false;
        }
    }

    // Falls back to the class name when the continuation's own toString fails.
    public static final String describeContinuation(q7.e_2 continuation) {
        String str;

        if (continuation instanceof l8.h_2) {
            // An l8.h_2 is described by its own toString alone, without the identity suffix.
            str = continuation.toString();
        } else {
            Object result;
            try {
                result = continuation + "@" + identityHex(continuation);
            } catch (Throwable t) {
                // When the concatenation throws, the Throwable goes to t3.a_2.t. A non-null
                // m7.e_2.a of that result selects the class-name form.
                result = t3.a_2.t(t);
            }
            str = (String) (m7.e_2.a(result) != null
                    ? continuation.getClass().getName() + "@" + identityHex(continuation) : result);
        }

        return str;
    }

    public static String typeLabel(Context ctx, String type) {
        // Matching ignores case, and a null type matches nothing. So "POST" gives type_post, and
        // null or any unknown type gives type_comment.
        if ("Share".equalsIgnoreCase(type))
            return ctx.getString(R.string.type_share);
        if ("Reaction".equalsIgnoreCase(type))
            return ctx.getString(R.string.type_reaction);
        if ("Post".equalsIgnoreCase(type))
            return ctx.getString(R.string.type_post);
        return ctx.getString(R.string.type_comment);
    }

    public static final Object unwrapCause(Object state) {
        BoxedState javaClass;
        // Only a BoxedState whose state field is non-null is unwrapped to that inner
        // IncompleteState. Any other object, including null, comes back unchanged.
        if (state instanceof BoxedState) {
            javaClass = (BoxedState) state;
        } else {
            javaClass = null;
        }

        IncompleteState javaClass2 = (IncompleteState) null;
        if (javaClass != null) {
            javaClass2 = javaClass.state;
        }
        if (javaClass2 == null) {
            return state;
        }
        return javaClass2;
    }

    public static void checkIndex(int index, int size) {
        // Valid indexes satisfy 0 ≤ index < size. Index 5 with size 3 gets the less-than-size
        // message; index −1 gets the not-negative message.
        if (index < 0 || index >= size) {
            // A negative size throws IllegalArgumentException only when the index is non-negative.
            // When both are negative, the negative-index message wins.
            if (index >= 0 && size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            }
            throw new IndexOutOfBoundsException(
                    index < 0
                            ? b2.h0_2.D("%s (%s) must not be negative", "index", index)
                            : b2.h0_2.D("%s (%s) must be less than size (%s)", "index", index, size));
        }
    }

    public static void checkRange(int start, int end, int size) {
        // Valid ranges satisfy 0 ≤ start ≤ end ≤ size, so an empty range with start equal to end
        // passes.
        if (start < 0 || end < start || end > size) {
            // The order of checks is start, then end, then ordering. Start 2, end 1, size 5 has
            // both indexes in bounds and gets the end-before-start message. Start 6 with size 5 is
            // reported against the start index.
            String result =
                    (start < 0 || start > size)
                    ? outOfBoundsMessage("start index", start, size)
                    : (end < 0 || end > size)
                    ? outOfBoundsMessage("end index", end, size)
                    : b2.h0_2.D("end index (%s) must not be less than start index (%s)", end, start);
            throw new IndexOutOfBoundsException(result);
        }
    }

    public static String outOfBoundsMessage(String desc, int index, int size) {
        // The index is checked before the size, so a negative index gets its message even when the
        // size is also negative. A non-negative index with a negative size throws instead of
        // returning a message.
        if (index < 0) {
            return b2.h0_2.D("%s (%s) must not be negative", desc, index);
        } else if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        } else { // index > size
            return b2.h0_2.D("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
    }
}
