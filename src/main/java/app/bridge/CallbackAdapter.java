/*
 * Routes many callback and helper interfaces through one class whose behaviour depends on an
 * integer kind and a single untyped target object. The constructors set that pair: kind 9 wraps a
 * ContentInfo, kind 10 holds an object chosen by SDK level, kind 15 a HashMap, kind 21 null, kind
 * 29 a MaterialButtonToggleGroup, and other kinds either receive their target directly or start
 * with an ArrayDeque. Most methods cast target to the type their caller expects, so the kind
 * chosen at construction must match the methods later invoked, or a ClassCastException follows.
 * The network callbacks onSuccess and onError switch on kind to update a messages list, a report
 * screen, a task detail screen or a bottom-navigation badge. They touch views only after checking
 * isAdded() or isFinishing().
 */
package app.bridge;

import android.content.ClipData;
import android.content.Context;
import android.database.Cursor;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.r_2;
import androidx.profileinstaller.ProfileInstallReceiver;

import app.cache.scoped.MultiTargetWrapper;
import app.coroutine.AppUtils;

import b0.n_2;

import c4.e4_2;
import c4.e6_2;
import c4.h6_2;
import c4.i3_2;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.more.MessagesFragment;
import com.draralio.app.ui.more.MessagesRefreshTask;
import com.draralio.app.ui.more.ReportFragment;
import com.draralio.app.ui.tasks.TaskDetailFragment;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.gms.internal.measurement.c1_2;
import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.internal.measurement.j3_2;
import com.google.android.gms.internal.measurement.r0_2;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;

import g.g_2;
import g.h_2;
import g.i_2;
import g.m_2;
import g.o_2;
import g.q_2;

import h.m2_2;
import h.p1_2;

import j0.a2_2;
import j0.f_2;
import j0.i2_2;
import j0.p_2;
import j0.x1_2;
import j0.y0_2;
import j0.y1_2;
import j0.z1_2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import k0.t_2;

/**
 * A single instance serves only the interfaces that fit its target. Calling a method meant for
 * another kind fails at the cast rather than being ignored.
 */
public final class CallbackAdapter implements p1_2, m2_2, m_2, n_2, f_2, d0_2, i1.d_2, ApiCallback, o3.d_2, o3.b_2, h6_2, t_2, o4.a_2
{

    /**
     * Selects the branch in onSuccess, onError, updateBadge, toString, b and m, and which target
     * the int-only constructor creates.
     */
    public int kind;

    /**
     * Never checked before casting; its runtime type is fixed by the constructor and the kind
     * passed with it.
     */
    public Object target;

    /**
     * Stores the pair as given, with no check that target suits kind.
     */
    public CallbackAdapter(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Registers a listener at most once. It pairs the listener with a new c1_2 proxy in service.e
     * and then either registers the proxy directly on service.h or hands it to service.b inside an
     * r0_2.
     */
    public final void addEventListener(r5.c_2 listener)
    {
        g1_2 service = (g1_2) target;
        service.getClass();
        ArrayList entries;
        entries = service.e;
        c1_2 proxy;
        // The duplicate scan and the add share one lock on the list. Two threads adding the same
        // listener cannot both get past the scan.
        synchronized (entries)
        {
            // Duplicates are detected by equals against the first element of each stored Pair; a
            // match returns before any proxy is created or registered.
            for (int i = 0; i < service.e.size(); i++)
            {
                if (listener.equals(((Pair) service.e.get(i)).first))
                {
                    return;
                }
            }

            proxy = new c1_2(listener);
            service.e.add(new Pair(listener, proxy));
        }

        // Direct registration is tried only when service.h is set; otherwise control goes straight
        // to the deferred path.
        if (service.h != null)
        {
            try
            {
                if (false)
                    throw (RemoteException) null;

                // A successful direct registration returns here, so the deferred r0_2 path runs
                // only when h is null or the call threw.
                service.h.registerOnMeasurementEventListener(proxy);
                return;
            }
            catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException exception) {  }
        }

        // Reached when h is null or when any exception listed above was caught, so the proxy is
        // still handed on after a failed direct call.
        service.b(new r0_2(service, proxy, 1));
    }

    /**
     * Builds a String-to-String map from a cursor over table.a, reading column 0 as key and column
     * 1 as value. A null cursor or zero rows gives an immutable empty map.
     */
    public final Object queryMap()
    {
        j3_2 table = (j3_2) target;
        Cursor cursor = table.a.query(table.b, j3_2.i, null, null, null);

        if (cursor == null)
            return Collections.emptyMap();

        // The finally block closes the cursor on every exit, including the early empty return and
        // any exception while reading rows.
        try
        {
            Map resultMap;
            int count = cursor.getCount();
            if (count == 0)
                return Collections.emptyMap();

            // Up to 256 rows use ArrayMap sized to the row count. Above that, a HashMap with load
            // factor 1.0 holds count entries without resizing. For example, 300 rows give capacity
            // 512, which covers all rows.
            if (count <= 256)
                resultMap = new ArrayMap(count);
            else
                resultMap = new HashMap(count, 1.0F);

            // Rows are read in cursor order, so when two rows share a key the later row's value
            // replaces the earlier one.
            while (cursor.moveToNext())
                resultMap.put(cursor.getString(0), cursor.getString(1));

            return resultMap;
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Passes the int straight to the n3.d_2 target.
     */
    @Override
    public final void a(int v)
    {
        ((n3.d_2) target).a(v);
    }

    @Override
    public final void b(o_2 menu)
    {
        h.n_2 presenter;
        switch (kind)
        {
            default:
                presenter = null;
                if ((presenter == null || !presenter.k()))
                {
                    for (p_2 menuProvider : new CopyOnWriteArrayList<p_2>())
                        menuProvider.b(menu);
                }
                m_2 callback = null;
                if (callback != null)
                    callback.b(menu);
            break;
            case 5:
                callback = null;
                if (callback != null)
                    callback.b(menu);
            break;
        }
    }

    /**
     * Valid only for kind 9, where target is the wrapped ContentInfo.
     */
    @Override
    public final ClipData c()
    {
        return ((ContentInfo) target).getClip();
    }

    /**
     * Forwards to the n3.d_2 target with no extra work.
     */
    @Override
    public final void d()
    {
        ((n3.d_2) target).d();
    }

    /**
     * Kind 17 and unlisted kinds expect an Integer, kind 18 a List and kind 19 a Boolean. View
     * work happens only while the fragment isAdded().
     */
    @Override
    public final void onSuccess(Object value)
    {
        final MessagesFragment fragment;
        final ReportFragment reportFragment;
        switch (kind)
        {
            case 17:     // fall through
            default:
                updateBadge((Integer) value);
                break;
            case 18:
                // The cast throws ClassCastException if the callback delivers something other than
                // a List.
                List result = (List) value;
                fragment = ((MessagesFragment) target);
                if (fragment.isAdded())
                {
                    switch (fragment.adapter.variant)
                    {
                        case 0:
                            // The adapter takes this exact List reference instead of a copy, so
                            // later changes to that list appear in the adapter.
                            fragment.adapter.items = result;
                            fragment.adapter.notifyDataSetChanged();
                            break;
                        default:
                            fragment.adapter.items = result;
                            fragment.adapter.notifyDataSetChanged();
                            break;
                    }

                    // An empty result shows the empty-state message. A non-empty result shows
                    // the list.
                    if (result.isEmpty())
                    {
                        fragment.messageList.showEmpty(R.drawable.ic_notifications, fragment.getString(R.string.messages_empty_title), fragment.getString(R.string.messages_empty_body));
                    }
                    else
                    {
                        fragment.messageList.showContent();
                    }
                }
                break;
            case 19:
                // Kind 19 acts only on success: a snackbar confirms the report, and the screen is
                // left through the back-press dispatcher.
                reportFragment = ((ReportFragment) target);
                Boolean ok = (Boolean) value;
                if (reportFragment.isAdded())
                {
                    AppUtils.showSnackbarById(R.string.report_sent, reportFragment);
                    // Going through the dispatcher runs any registered back callbacks, just as a
                    // real back press would.
                    reportFragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                }
        }
    }

    /**
     * Dismisses the child when the behaviour allows it: the child is moved a full width sideways,
     * made transparent, and the dismiss listener is notified. Returns whether the dismissal
     * happened.
     */
    @Override
    public final boolean f(View child)
    {
        if (((SwipeDismissBehavior) target).canSwipeDismissView(child))
        {
            WeakHashMap weakHashMap = y0_2.a;
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
            boolean isRTL = child.getLayoutDirection() == 1;
            int i = SwipeDismissBehavior.SWIPE_DIRECTION_ANY;
            // The child moves left only when i is 0 with RTL or 1 with LTR. With
            // SWIPE_DIRECTION_ANY neither case matches, so a 300-pixel-wide child is offset by
            // +300 in either direction.
            child.offsetLeftAndRight((i == 0 && isRTL) || (i == 1 && !isRTL) ? -child.getWidth() : child.getWidth());
            child.setAlpha(0.0F);

            // The listener is optional; without one the view is still moved and hidden, and true
            // is returned.
            SwipeDismissBehavior.OnDismissListener wrapper = ((SwipeDismissBehavior) target).getListener();
            if (wrapper != null)
                wrapper.onDismiss(child);

            return true;
        }
        return false;
    }

    /**
     * Valid only when target is a ContentInfo (kind 9).
     */
    @Override
    public final int g()
    {
        return ((ContentInfo) target).getFlags();
    }

    /**
     * Forwards a named event with its Bundle by posting a g_2 task through target.d().s. A null or
     * empty name never posts; it logs an error only when target.l is set.
     */
    @Override
    public final void h(String name, Bundle params)
    {
        if (TextUtils.isEmpty(name))
        {
            e4_2 measurement = ((e6_2) target).l;
            if (measurement != null)
            {
                i3_2 log = measurement.i;
                e4_2.k(log);
                log.f.c("_err", "AppId not known when logging event");
            }
            return;
        }

        ((e6_2) target).d().s(new g_2(this, name, params));
    }

    /**
     * Intentionally empty; this adapter does nothing for this callback.
     */
    @Override
    public final void i()
    {
    }

    /**
     * Returns the wrapped ContentInfo itself rather than a copy.
     */
    @Override
    public final ContentInfo j()
    {
        return (ContentInfo) target;
    }

    /**
     * Passes the code and extras to the shared i1.e_2.b first, then sets the same code as the
     * broadcast result on the receiver target.
     */
    @Override
    public final void k(int code, Object extras)
    {
        i1.e_2.b.k(code, extras);
        ((ProfileInstallReceiver) target).setResultCode(code);
    }

    /**
     * Cancels every pending callback on handler y. It then finds the entry in list A whose b is
     * this menu and schedules a g_2 task 200 ms later with the following entry, or null if the
     * menu is last. Example: with three entries and the menu at index 2, nextIndex is 3, which is
     * not below 3, so nextInfo stays null.
     */
    @Override
    public final void l(o_2 menu, q_2 item)
    {
        Handler handler = ((i_2) target).y;
        // A null token removes every callback and message on this handler, not just those for this
        // menu.
        handler.removeCallbacksAndMessages(null);
        h_2 nextInfo = null;
        int indexOfKey = -1;
        for(int i = 0, s = ((i_2) target).A.size(); i < s; i++)
        {
            if(menu == ((h_2)((i_2) target).A.get(i)).b)
            {
                indexOfKey = i;
                break;
            }
        }

        // If no entry matches the menu, nothing is scheduled, but the earlier clear has already
        // run.
        if (indexOfKey != -1)
        {
            int nextIndex = indexOfKey + 1;
            if (nextIndex < ((i_2) target).A.size())
                nextInfo = (h_2) ((i_2) target).A.get(nextIndex);

            // The menu is used as the token so that o() can cancel this delayed task for the same
            // menu.
            handler.postAtTime(new g_2(this, nextInfo, item, menu, 0), menu, SystemClock.uptimeMillis() + 200L);
        }
    }

    @Override
    public final boolean m(o_2 menu, MenuItem item)
    {
        switch(kind)
        {
            case 5:
                h.q_2 clickListener = null;
                boolean processed = false;
                if (clickListener != null)
                {
                    Dispatcher dispatcher = (Dispatcher) clickListener;
                    for (p_2 menuProvider : new CopyOnWriteArrayList<p_2>())
                    {
                        if (menuProvider.c(item))
                            return true;
                    }

                    Toolbar.OnMenuItemClickListener itemClickListener = null;
                    if (itemClickListener != null && itemClickListener.onMenuItemClick(item))
                        processed = true;

                    return processed;
                }
                return processed;
            default:
                m_2 callback = null;
                if (callback != null && callback.m(menu, item) == true) {
                    return true;
                } else {
                    return false;
                }
        }
    }

    /**
     * Valid only when target is a ContentInfo (kind 9).
     */
    @Override
    public final int n()
    {
        return ((ContentInfo) target).getSource();
    }

    /**
     * Removes only callbacks posted with this menu as token, such as the delayed task scheduled in
     * l().
     */
    @Override
    public final void o(o_2 menu, MenuItem item)
    {
        ((i_2) target).y.removeCallbacksAndMessages(menu);
    }

    /**
     * A t value of 0 continues by calling target.a(null, target.o()). Any other value passes the
     * block to the p listener, or is dropped if no listener is set.
     */
    @Override
    public final void p(l3.b_2 block)
    {
        if (block.t == 0)
        {
            o3.e_2 e = (o3.e_2)target;
            e.a(null, e.o());
        }
        else
        {
            o3.c_2 failedListener = ((o3.e_2) target).p;
            if (failedListener != null)
                failedListener.c(block);
        }
    }

    /**
     * Kind 17 ignores errors. Unlisted kinds reset the download state before checking isAdded(), so the
     * busy flag is cleared even when the views are not touched.
     */
    @Override
    public final void onError(ApiException error)
    {
        final MessagesFragment messagesFragment;
        final ReportFragment reportFragment;
        final TaskDetailFragment fragment;
        switch (kind)
        {
            case 17:
                break;
            default:
                resetDownloadState();
                // Reached for every kind other than 17, 18 and 19, so target must be a
                // TaskDetailFragment here.
                fragment = (TaskDetailFragment) target;
                if (fragment.isAdded())
                {
                    // The text comes from the cause if one exists, otherwise from the error
                    // itself. If that message is null, getUserMessage() is shown instead.
                    Throwable cause = error.getCause() != null ? error.getCause() : error;
                    AppUtils.showSnackbar(fragment, fragment.getString(R.string.task_download_failed, cause.getMessage() != null ? cause.getMessage() : error.getUserMessage()));
                    // The task is reloaded after the failure message so the screen shows its
                    // current state.
                    fragment.loadTask();
                }
                break;
            case 18:
                messagesFragment = (MessagesFragment) target;
                if (messagesFragment.isAdded())
                    messagesFragment.messageList.showError(error, new MessagesRefreshTask(messagesFragment, 1));
                break;
            case 19:
                reportFragment = ((ReportFragment) target);
                if (reportFragment.isAdded())
                {
                    // Re-enabling the button and restoring its label lets the user send the report
                    // again after a failure.
                    reportFragment.sendButton.setEnabled(true);
                    reportFragment.sendButton.setText(R.string.report_send);
                    AppUtils.showSnackbar(reportFragment, error.getUserMessage());
                }
                break;
        }
    }

    @Override
    public final void s(Object value)
    {
        r_2 owner = (r_2) value;
        if (owner != null && ((androidx.fragment.app.p_2) target).t0)
        {
            View dialogView = ((androidx.fragment.app.p_2) target).Q();
            // A view that already has a parent cannot be given to the dialog, so this throws
            // rather than moving it.
            if (dialogView.getParent() != null)
                throw new IllegalStateException("DialogFragment can not be attached to a container view");

            if (((androidx.fragment.app.p_2) target).x0 != null)
            {
                if (Log.isLoggable("FragmentManager", Log.DEBUG))
                {
                    toString();
                    Objects.toString(((androidx.fragment.app.p_2) target).x0);
                }

                ((androidx.fragment.app.p_2) target).x0.setContentView(dialogView);
            }
        }
    }

    @Override
    public final int t(Object item)
    {
        return ((f0.h_2) item).c;
    }

    @Override
    public final String toString()
    {
        // Kind 9 wraps the ContentInfo's own string in braces; every other kind falls back to
        // Object.toString.
        switch (kind)
        {
            case 9:
                return "ContentInfoCompat{" + (ContentInfo) target + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public final boolean u(Object item)
    {
        return ((f0.h_2) item).d;
    }

    /**
     * Wraps the target map, kind 15's HashMap when built by the int constructor, in a new a2.i_2
     * and passes it through a2.i_2.b before returning it.
     */
    public final a2.i_2 createDelegate() {
        a2.i_2 data = new a2.i_2((Map) target);
        a2.i_2.b(data);
        return data;
    }

    /**
     * Casts target to a2_2 and returns the i2_2 produced by its b().
     */
    public final i2_2 createInfo()
    {
        return ((a2_2) target).b();
    }

    /**
     * busy is cleared unconditionally. Only the button text and actions depend on isAdded().
     */
    public final void resetDownloadState()
    {
        ((TaskDetailFragment) target).busy = false;
        final TaskDetailFragment fragment = (TaskDetailFragment) target;
        if (!fragment.isAdded())
            return;

        fragment.downloadButton.setText(R.string.task_download);
        fragment.setActionsEnabled(true);
    }

    /**
     * Kind 17 updates the pending count and bottom-navigation badge on MainActivity. Every other
     * kind treats count as a finished download on TaskDetailFragment.
     */
    public final void updateBadge(Integer count)
    {
        final MainActivity mainActivity;
        final TaskDetailFragment fragment;

        switch (kind)
        {
            case 17:
                mainActivity = ((MainActivity) target);
                // While the activity is finishing, the whole update is skipped, including
                // pendingCount.
                if (!mainActivity.isFinishing())
                {
                    mainActivity.pendingCount = count;
                    mainActivity.updateOfflineBanner();
                    // Unboxing here throws NullPointerException if count is null. For example, 3
                    // shows a visible badge reading 3, while 0 or a negative number removes the
                    // badge.
                    if (count > 0)
                    {
                        int max = Math.max(0, (int) count);
                        BadgeDrawable badge = mainActivity.bottomNav.getOrCreateBadge(R.id.nav_history);
                        badge.setNumber(max);
                        badge.setVisible(true);
                    }
                    else
                    {
                        mainActivity.bottomNav.removeBadge(R.id.nav_history);
                    }
                }
                break;
            default:
                // Clears the busy state before the isAdded() check, as onError does, so a detached
                // fragment is never left marked busy.
                resetDownloadState();
                fragment = (TaskDetailFragment) target;
                if (fragment.isAdded())
                {
                    // The count is formatted into the task_downloaded string.
                    AppUtils.showSnackbar(fragment, fragment.getString(R.string.task_downloaded, count));
                    fragment.updateDeleteButton();
                }
                break;
        }
    }

    /**
     * Copies every entry into the target map. Nulls, boxed primitives, Strings and their boxed
     * arrays are kept as they are, and primitive arrays become boxed arrays element by element.
     * For example, int[]{1, 2} is stored as Integer[]{1, 2}.
     */
    public final void copyToMap(HashMap map)
    {
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet())
        {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value == null)
            {
                ((Map) target).put(key, null);
            }
            else
            {
                Class classType = value.getClass();
                // Classes are compared exactly, so Short, Character, short[] and char[] are not
                // listed and reach the exception below.
                if (classType == Boolean.class || classType == Byte.class || classType == Integer.class || classType == Long.class || classType == Float.class || classType == Double.class || classType == String.class || classType == Boolean[].class || classType == Byte[].class || classType == Integer[].class || classType == Long[].class || classType == Float[].class || classType == Double[].class || classType == String[].class)
                {
                    ((Map) target).put(key, value);
                }
                else if (classType == boolean[].class)
                {
                    boolean[] booleanArray = (boolean[])value;
                    Boolean[] arr = new Boolean[booleanArray.length];
                    for (int i = 0; i < booleanArray.length; i++)
                    {
                        arr[i] = booleanArray[i];
                    }
                    ((Map) target).put(key, arr);
                }
                else if (classType == byte[].class)
                {
                    byte[] byteArray = (byte[]) value;
                    Byte[] arr = new Byte[byteArray.length];
                    for (int i = 0; i < byteArray.length; i++)
                    {
                        arr[i] = byteArray[i];
                    }
                    ((Map) target).put(key, arr);
                }
                else if (classType == int[].class)
                {
                    int[] intArray = (int[]) value;
                    Integer[] arr = new Integer[intArray.length];
                    for (int i = 0; i < intArray.length; i++)
                    {
                        arr[i] = intArray[i];
                    }
                    ((Map) target).put(key, arr);
                }
                else if (classType == long[].class)
                {
                    long[] longArray = (long[]) value;
                    Long[] arr = new Long[longArray.length];
                    for (int i = 0; i < longArray.length; i++)
                    {
                        arr[i] = longArray[i];
                    }
                    ((Map) target).put(key, arr);
                }
                else if (classType == float[].class)
                {
                    float[] floatArray = (float[]) value;
                    Float[] arr = new Float[floatArray.length];
                    for (int i = 0; i < floatArray.length; i++)
                    {
                        arr[i] = floatArray[i];
                    }
                    ((Map) target).put(key, arr);
                }
                else if (classType == double[].class)
                {
                    double[] doubleArray = (double[]) value;
                    Double[] arr = new Double[doubleArray.length];
                    for (int i = 0; i < doubleArray.length; i++)
                    {
                        arr[i] = doubleArray[i];
                    }
                    ((Map) target).put(key, arr);
                }
                else
                {
                    // Entries copied before the offending key stay in the target map; the copy
                    // does not roll back.
                    throw new IllegalArgumentException("Key " + key + " has invalid type " + classType);
                }
            }
        }
    }

    /**
     * Creates a default target for the kind. Kind 10 picks z1_2 on API 30 and above, y1_2 on API
     * 29 and x1_2 below; kind 15 gets a HashMap, kind 21 null, and every other kind an ArrayDeque.
     */
    public CallbackAdapter(int kind)
    {

        this.kind = kind;

        switch (kind)
        {
            case 10:
                if (Build.VERSION.SDK_INT >= 30)
                    this.target = new z1_2();
                else if (Build.VERSION.SDK_INT >= 29)
                    this.target = new y1_2();
                else
                    this.target = new x1_2();

                break;
            case 15:
                this.target = new HashMap();
                break;
            case 21:
                this.target = null;
                break;
            default:
                this.target = new ArrayDeque();
        }
    }

    public CallbackAdapter(ContentInfo info)
    {
        this.kind = 9;
        // Calling getClass() makes a null info throw NullPointerException here instead of at a
        // later cast.
        info.getClass();
        this.target = info;
    }

    /**
     * Uses kind 29, a value no switch in this class handles, so only methods that do not branch on
     * kind apply to it.
     */
    public CallbackAdapter(MaterialButtonToggleGroup group)
    {
        this(29, group);
    }

    /**
     * Uses the same SDK split as the kind 10 branch of the int constructor, but seeds the chosen
     * object from the given compat.
     */
    public CallbackAdapter(i2_2 compat)
    {
        this.kind = 10;
        if (Build.VERSION.SDK_INT >= 30)
            this.target = new z1_2(compat);
        else if (Build.VERSION.SDK_INT >= 29)
            this.target = new y1_2(compat);
        else
            this.target = new x1_2(compat);
    }

}
