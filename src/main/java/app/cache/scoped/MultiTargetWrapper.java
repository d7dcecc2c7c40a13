/*
 * Holds one object in a final field and exposes it through many unrelated interface and helper
 * methods, most of which cast it to the single type they expect. The objects it can hold include a
 * Picasso LruCache, an OkHttp RealConnectionPool, shared preferences, an accessibility
 * CollectionInfo, a reflective Type, an ExtendedFloatingActionButton, a JSON encoder config, a
 * completion future, a state listener and a navigation bar. Which constructor or factory ran
 * decides which methods work; the others fail on their cast. serialize runs through writeTo, and
 * the menu callback routes taps to the activity reached through the bar's listeners.
 */
package app.cache.scoped;

import app.handlers.FcmTokenHandler;
import app.ui.support.NavigationBar;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.o0_2;

import com.draralio.app.ui.MainActivity;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.gms.internal.measurement.a5_2;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.gson.JsonIOException;
import com.squareup.picasso.LruCache;

import components.CreationContext;
import components.InstanceCreator;

import construction.InstanceConstructor;

import encoding.JsonEncoderConfig;
import encoding.JsonEncoderContext;

import future.Failure;
import future.ResolvableFutureBase;

import okhttp3.internal.concurrent.TaskRunner;
import okhttp3.internal.connection.RealConnectionPool;

import sizing.ButtonSize;

import tasks.TaskCompletionFuture;

import widget.StateListener;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

/**
 * Wraps a single target object and implements several small callback
 * interfaces over it; each method casts the target to the type it expects.
 */
public final class MultiTargetWrapper
        implements Factory<Object>,
        ButtonSize,
        MenuBuilder.Callback,
        InstanceCreator,
        InstanceConstructor {

    /**
     * Set once by whichever constructor ran; a method written for a different target type throws
     * ClassCastException on its cast.
     */
    public final Object target;

    public MultiTargetWrapper(Object object) {
        this.target = object;
    }

    /**
     * No method here casts to CollectionInfo, so the wrapped value is only reachable through
     * get().
     */
    public static MultiTargetWrapper createCollectionInfo(int x, int y, int z) {
        // row count, column count, not hierarchical, selection mode
        return new MultiTargetWrapper(
                AccessibilityNodeInfo.CollectionInfo.obtain(x, y, false, z));
    }

    /**
     * x goes straight to the LruCache as its size limit, while the Context constructor derives the
     * limit from device memory instead.
     */
    public MultiTargetWrapper(int x) {
        this.target = new LruCache(x);
    }


    /**
     * Returns the wrapped object uncast, whichever constructor produced it.
     */
    @Override
    public Object get() {
        return this.target;
    }

    @Override
    public Object createEnumSet() {
        // The target must be a ParameterizedType whose first argument is a Class, so
        // EnumSet<Color> gives an empty set of Color; a raw type, wildcard or type variable throws
        // JsonIOException.
        Type target = ((Type) this.target);
        Type actualTypeArgument;
        if (!(target instanceof ParameterizedType)) {
            throw new JsonIOException("Invalid EnumSet type: " + ((Type) this.target).toString());
        } else {
            // Only the first type argument is checked; for example, EnumSet<TimeUnit> yields an
            // empty, mutable set of TimeUnit.
            actualTypeArgument = ((ParameterizedType) target).getActualTypeArguments()[0];
            if (!(actualTypeArgument instanceof Class)) {
                throw new JsonIOException("Invalid EnumSet type: " + ((Type) this.target).toString());
            } else {
                return EnumSet.noneOf((Class) actualTypeArgument);
            }
        }
    }

    @Override
    public int getMeasuredHeight2() {
        ExtendedFloatingActionButton target = (ExtendedFloatingActionButton) this.target;
        return target.getMeasuredHeight();
    }

    @Override
    public int getInnerWidth() {
        ExtendedFloatingActionButton target = (ExtendedFloatingActionButton) this.target;
        // Removes the smaller padding counted twice and adds back the real start and end paddings:
        // width 200, start 16 and end 24 give 200 - 32 + 16 + 24 = 208.
        return target.getMeasuredWidth() - Math.min(target.getPaddingStart(), target.getPaddingEnd()) * 2 + target.getPaddingStart() + target.getPaddingEnd();
    }

    /**
     * Spacing comes from the end padding and the collapsed padding from the start padding, so both
     * follow the button's current padding and layout direction.
     */
    @Override
    public int getExtendedSpacing() {
        ExtendedFloatingActionButton target = (ExtendedFloatingActionButton) this.target;
        return target.getPaddingEnd();
    }

    @Override
    public int getCollapsedPaddingValue() {
        ExtendedFloatingActionButton target = (ExtendedFloatingActionButton) this.target;
        return target.getPaddingStart();
    }


    /**
     * Builds a fresh encoder context on each call from the config's object encoders, value
     * encoders, fallback encoder and null-skipping flag, so no encoding state carries over between
     * calls.
     */
    public void writeTo(Object obj, Writer writer) throws IOException {
        JsonEncoderConfig theatre = (JsonEncoderConfig) target;
        JsonEncoderContext jsonGen = new JsonEncoderContext(writer, theatre.objectEncoders, theatre.valueEncoders,
                theatre.fallbackEncoder, theatre.ignoreNullValues);
        jsonGen.add(obj);
        // The context is closed first and then its JSON writer is flushed, so the text written so
        // far is pushed into writer.
        jsonGen.close();
        jsonGen.jsonWriter.flush();
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams() {
        // Both dimensions are wrap-content, so the view sizes itself to its content.
        return new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        //DUMMY METHOD//
    }

    /**
     * Always returns null, whatever the context holds.
     */
    @Override
    public Object create(CreationContext context) {
        return null;
    }

    public String serialize(Object obj) {
        StringWriter writer = new StringWriter();
        try {
            writeTo(obj, writer);
        } catch (IOException e) {
            // ignore, as our Writer does not throw exceptions
        }
        return writer.toString();
    }

    /**
     * Builds a RealConnectionPool on the shared TaskRunner.INSTANCE, measured in minutes.
     */
    public MultiTargetWrapper() {
        TimeUnit unit = TimeUnit.MINUTES;
        a5_2.k(unit, "timeUnit");
        // Keeps up to 5 idle connections, each alive for 5 minutes, and schedules its work on the
        // process-wide TaskRunner, which every pool built here shares.
        RealConnectionPool pool = new RealConnectionPool(TaskRunner.INSTANCE, 5, 5L, unit);
        this.target = (Object) pool;
    }

    public void setException(Exception e) {
        TaskCompletionFuture future = (TaskCompletionFuture) this.target;
        int defaultState = TaskCompletionFuture.DEFAULT_STATE;
        Failure failure = new Failure(e);
        // The swap succeeds only while the future still holds no value, so the first failure wins;
        // an already settled future is left untouched and complete is not called again.
        if (ResolvableFutureBase.ATOMIC_HELPER.casValue(future, null, failure)) {
            ResolvableFutureBase.complete(future);
        }
    }

    public void hideAndNotify(View view) {
        // A detached view is not hidden, but the listener is notified with state 0 in both cases.
        if (view.getParent() != null) {
            view.setVisibility(8);
        }

        ((StateListener) this.target).onStateChanged(0);
    }

    public MultiTargetWrapper(Context context, int x) throws IOException {
        // Case 8 builds a memory-sized LruCache; every other x wraps the preferences file and may
        // clear it.
        switch (x) {
            case 8:
                ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
                // A seventh of the app's memory class, in bytes
                this.target = new LruCache((int) (((context.getApplicationInfo().flags & 0x100000) != 0
                        ? activityManager.getLargeMemoryClass()
                        : activityManager.getMemoryClass()) * 1048576L / 7L));
                break;
            default:
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
                this.target = sharedPreferences;
                // The marker sits in the no-backup directory, which backups skip, so after a
                // restore the preferences can exist without it and are cleared below.
                File noBackupFilesDir = ContextCompat.getNoBackupFilesDir(context);
                File file = new File(noBackupFilesDir, "com.google.android.gms.appid-no-backup");
                if (!file.exists()) {
                    try {
                        // Clearing happens only when this call created the file; if creation
                        // returns false or throws IOException, the preferences are kept and
                        // construction still completes.
                        if (file.createNewFile()) {
                            boolean empty;
                            synchronized (this) {
                                empty = sharedPreferences.getAll().isEmpty();
                            }
                            // A new marker file next to existing preferences: clear them
                            if (!empty) {
                                synchronized (this) {
                                    // commit writes synchronously, so the cleared state is stored
                                    // before the constructor returns.
                                    sharedPreferences.edit().clear().commit();
                                }
                            }
                        }
                    } catch (IOException ex) {
                        if (Log.isLoggable("FirebaseMessaging", 3)) {
                            ex.getMessage();
                        }
                    }
                }
                
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        NavigationBar navigationBar = (NavigationBar) this.target;
        // A tap counts as a reselect only when a reselect listener exists and the tapped id is the
        // current selection; otherwise it is handled as a new selection.
        if (navigationBar.reselectedListener != null && menuItem.getItemId() == navigationBar.getSelectedItemId()) {
            // Reselecting the current item pops the whole back stack
            FcmTokenHandler listener = (FcmTokenHandler) navigationBar.reselectedListener;
            FragmentManager fragmentManager = listener.activity.getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            return true;
        } else {
            NavigationBarView.OnItemSelectedListener selectedListener = navigationBar.selectedListener;
            if (selectedListener != null) {
                FcmTokenHandler listener = (FcmTokenHandler) selectedListener;
                MainActivity activity = listener.activity;
                activity.navigateTo(menuItem.getItemId());
            }
            
            // Returns false even after navigateTo has run, so only the reselect path reports the
            // tap as handled.
            return false;
        }

    }


}
