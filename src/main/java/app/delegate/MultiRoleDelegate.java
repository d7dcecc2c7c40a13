/*
 * Bundles many unrelated callback and helper roles into one class, chosen by the constructor: kind
 * records which role an instance plays and target holds the object that role acts on. Each method
 * casts target to the type its role needs, so calling a method that belongs to another role fails
 * with ClassCastException. The roles cover writing protobuf fields to an output, starting sessions
 * and logging their events, loading flag overrides from a file, sizing an extended floating action
 * button, handling API and upload results for several screens, applying window insets as padding,
 * building an emoji font request and reading unsigned values from a big-endian ByteBuffer. Methods
 * that serve several roles, such as onSuccess, o and onCountChanged, switch on kind to pick the
 * branch.
 */
package app.delegate;

import a0.h_2;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.activity.result.i_2;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.SimpleArrayMap;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.provider.FontRequest;
import androidx.datastore.preferences.protobuf.f1_2;
import androidx.datastore.preferences.protobuf.j_2;
import androidx.datastore.preferences.protobuf.r_2;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.fragment.app.w_2;
import androidx.fragment.app.y_2;

import b0.n_2;

import c4.c5_2;
import c4.e4_2;
import c4.i3_2;
import c4.y5_2;
import c4.z2_2;

import com.draralio.app.GetterAndSetters.Comment;
import com.draralio.app.R;
import com.draralio.app.Services.FloatingWidgetService;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ResultCallback;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.net.ScreenshotStore;
import com.draralio.app.net.UploadStatus;
import com.draralio.app.ui.PostLinkDialog;
import com.draralio.app.ui.jobs.JobTextUtils;
import com.draralio.app.ui.more.MoreFragment;
import com.draralio.app.ui.tasks.TaskDetailFragment;
import com.draralio.app.ui.work.WorkFragment;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.gms.internal.measurement.k3_2;
import com.google.android.gms.internal.measurement.l3_2;
import com.google.android.gms.internal.measurement.m3_2;
import com.google.android.gms.internal.measurement.u3_2;
import com.google.android.gms.internal.measurement.v3_2;
import com.google.android.gms.internal.measurement.v7_2;
import com.google.android.gms.internal.measurement.w3_2;
import com.google.android.gms.internal.measurement.x3_2;
import com.google.android.gms.internal.measurement.y9;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import app.ui.dialog.ProgressRefreshRunnable;
import app.ui.dialog.s0_2;

import h.e1_2;

import i5.l_2;

import j0.g2_2;
import j0.i2_2;
import j0.u_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.inject.Provider;

import k0.k_2;

import k1.r0_2;

import app.overlay.ProgressState;
import app.coroutine.AppUtils;
import app.overlay.StatusTracker;

import common.Result;

import history.DialogClickListener;

import w4.g_2;

import y4.q_2;

public class MultiRoleDelegate implements Toolbar.OnMenuItemClickListener, e1_2, u_2, n_2, k.a_2, ResultCallback, ApiCallback, Factory<Object>, o3.c_2, x3_2, q_2, g_2 {
    /**
     * Role selector read by onSuccess, onError, o and onCountChanged; the (int, Object)
     * constructor takes it from the caller, and every other constructor sets a fixed value.
     */
    public final int kind;
    /**
     * Object the current role works on; its runtime type must match the cast in whichever method
     * is called, and because it is final a role never changes after construction.
     */
    public final Object target;

    public MultiRoleDelegate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Requires target to be an r_2, as the r_2 constructor sets it; the field number and value
     * reach K unchanged.
     */
    public final void writeBytes(int fieldNumber, j_2 value) throws IOException {
        ((r_2) this.target).K(fieldNumber, value);
    }

    /**
     * Passes the raw IEEE 754 bit pattern to the 64-bit O call; the raw variant keeps NaN payload
     * bits as they are instead of collapsing them to one canonical NaN.
     */
    public final void writeDouble(int fieldNumber, double value) throws IOException {
        ((r_2) this.target).O(fieldNumber, Double.doubleToRawLongBits(value));
    }

    /**
     * Signed and unsigned fixed 32-bit fields share the M call because protobuf writes both as the
     * same four-byte pattern; only the reader interprets the sign.
     */
    public final void writeSFixed32Field(int fieldNumber, int value) throws IOException {
        ((r_2) this.target).M(fieldNumber, value);
    }

    /**
     * Same call as writeSFixed32Field and writeSFixed32, so all three produce identical output for
     * the same arguments.
     */
    public final void writeFixed32Field(int fieldNumber, int value) throws IOException {
        ((r_2) this.target).M(fieldNumber, value);
    }

    /**
     * fixed64 and sfixed64 both pass the long as is to O, as writeSFixed64 and writeDouble do.
     */
    public final void writeFixed64Field(int fieldNumber, long value) throws IOException {
        ((r_2) this.target).O(fieldNumber, value);
    }

    /**
     * Float bits go to the same M call as the fixed 32-bit fields, e.g. 1.0f is passed as
     * 0x3F800000.
     */
    public final void writeFloat(int fieldNumber, float value) throws IOException {
        ((r_2) this.target).M(fieldNumber, Float.floatToRawIntBits(value));
    }

    public final void writeGroup(int fieldNumber, f1_2 schema, Object message) throws IOException {
        r_2 output = (r_2) this.target;
        // Start-group and end-group tags enclose the message
        output.W(fieldNumber, 3);
        // When this delegate was built through the r_2 constructor, output.c is this delegate, so
        // the nested message's fields are written back through these write methods between the two
        // tags; the end tag must follow only after the whole message is written.
        schema.c((androidx.datastore.preferences.protobuf.b_2) message, output.c);
        output.W(fieldNumber, 4);
    }

    /**
     * Unsigned 32-bit values go to Q, whereas writeInt32 uses X.
     */
    public final void writeUInt32Field(int fieldNumber, int value) throws IOException {
        ((r_2) this.target).Q(fieldNumber, value);
    }

    public final void writeUInt64Field(int fieldNumber, long value) throws IOException {
        ((r_2) this.target).Z(fieldNumber, value);
    }

    /**
     * Unlike writeGroup, no surrounding tags are written here; the whole nested message and its
     * schema are handed to S.
     */
    public final void writeMessage(int fieldNumber, f1_2 schema, Object message) throws IOException {
        ((r_2) this.target).S(fieldNumber, (androidx.datastore.preferences.protobuf.b_2) message, schema);
    }

    public final void writeSFixed32(int fieldNumber, int value) throws IOException {
        ((r_2) this.target).M(fieldNumber, value);
    }

    public final void writeSFixed64(int fieldNumber, long value) throws IOException {
        ((r_2) this.target).O(fieldNumber, value);
    }

    /**
     * Maps signed to unsigned so small magnitudes stay small: 0 becomes 0, -1 becomes 1, 1 becomes
     * 2, -2 becomes 3, because value >> 31 is all ones for negatives and zero otherwise, and XOR
     * with value << 1 gives that order.
     */
    public final void writeSInt32(int fieldNumber, int value) throws IOException {
        // ZigZag encoding
        ((r_2) this.target).X(fieldNumber, (value >> 31) ^ (value << 1));
    }

    /**
     * Same mapping on 64 bits with an arithmetic shift by 63, e.g. -3 becomes 5 and 3 becomes 6.
     */
    public final void writeSInt64(int fieldNumber, long value) throws IOException {
        // ZigZag encoding
        ((r_2) this.target).Z(fieldNumber, (value >> 63) ^ (value << 1));
    }

    /**
     * Passes the int with no ZigZag mapping, unlike writeSInt32, so negatives reach X as they are.
     */
    public final void writeInt32(int fieldNumber, int value) throws IOException {
        ((r_2) this.target).X(fieldNumber, value);
    }

    public final void writeInt64(int fieldNumber, long value) throws IOException {
        ((r_2) this.target).Z(fieldNumber, value);
    }

    /**
     * Acts only when prefs.s accepts the current time: it then calls prefs.k.a(true) and, if this
     * process is in the foreground, starts a session marked as not coming from the background.
     */
    public final void startSessionIfForeground() {
        y5_2 sessionManager = (y5_2) this.target;
        sessionManager.k();
        c4.t3_2 prefs = ((e4_2) sessionManager.a).h;
        e4_2.i(prefs);
        if (prefs.s(System.currentTimeMillis())) {
            c4.t3_2 prefs2 = ((e4_2) sessionManager.a).h;
            e4_2.i(prefs2);
            prefs2.k.a(true);
            // getMyMemoryState fills this info for the calling process, so the check below looks
            // at this app only.
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(runningAppProcessInfo);
            // 100 is IMPORTANCE_FOREGROUND
            if (runningAppProcessInfo.importance == 100) {
                i3_2 logger = ((e4_2) sessionManager.a).i;
                e4_2.k(logger);
                logger.n.b("Detected application was in foreground");
                startSession(false, System.currentTimeMillis());
            }
        }
    }

    /**
     * Unlike startSessionIfForeground, records timeMillis in prefs.n on every call and starts a
     * session whenever prefs.k.b() returns true afterwards; fromBackground is passed through
     * unchanged.
     */
    public final void startSessionIfRequired(boolean fromBackground, long timeMillis) {
        y5_2 sessionManager = (y5_2) this.target;
        sessionManager.k();
        sessionManager.o();
        c4.t3_2 prefs = ((e4_2) sessionManager.a).h;
        e4_2.i(prefs);
        if (prefs.s(timeMillis)) {
            c4.t3_2 prefs2 = ((e4_2) sessionManager.a).h;
            e4_2.i(prefs2);
            prefs2.k.a(true);
            // When prefs.s accepts timeMillis, p().r() also runs, but only if the j0 flag check
            // passes.
            y9.c();
            if (((e4_2) sessionManager.a).g.s(null, z2_2.j0)) {
                ((e4_2) sessionManager.a).p().r();
            }
        }
        c4.t3_2 prefs3 = ((e4_2) sessionManager.a).h;
        e4_2.i(prefs3);
        prefs3.n.b(timeMillis);
        c4.t3_2 prefs4 = ((e4_2) sessionManager.a).h;
        e4_2.i(prefs4);
        if (prefs4.k.b()) {
            startSession(fromBackground, timeMillis);
        }
    }

    /**
     * Returns without changes when e4_2.g() is false. Otherwise it stores timeMillis, logs the
     * elapsed realtime, derives the session id as whole seconds, e.g. 12,345,678 ms gives 12345,
     * records it through an _sid property and in prefs.o, calls k.a(false) and logs an _s event
     * carrying that id.
     */
    public final void startSession(boolean fromBackground, long timeMillis) {
        y5_2 sessionManager = (y5_2) this.target;
        sessionManager.k();
        if (!((e4_2) sessionManager.a).g()) {
            return;
        }
        c4.t3_2 prefs = ((e4_2) sessionManager.a).h;
        e4_2.i(prefs);
        prefs.n.b(timeMillis);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        i3_2 logger = ((e4_2) sessionManager.a).i;
        e4_2.k(logger);
        logger.n.c(Long.valueOf(elapsedRealtime), "Session started, time");
        Long sessionId = Long.valueOf(timeMillis / 1000);
        c5_2 eventLogger = ((e4_2) sessionManager.a).p;
        e4_2.j(eventLogger);
        eventLogger.A(timeMillis, sessionId, "auto", "_sid");
        c4.t3_2 prefs2 = ((e4_2) sessionManager.a).h;
        e4_2.i(prefs2);
        prefs2.o.b(sessionId.longValue());
        c4.t3_2 prefs3 = ((e4_2) sessionManager.a).h;
        e4_2.i(prefs3);
        prefs3.k.a(false);
        Bundle bundle = new Bundle();
        bundle.putLong("_sid", sessionId.longValue());
        // _aib=1 is added only when the a0 flag check passes and the caller says the start came
        // from the background; otherwise the _s bundle carries just _sid.
        if (((e4_2) sessionManager.a).g.s(null, z2_2.a0) && fromBackground) {
            bundle.putLong("_aib", 1L);
        }
        c5_2 eventLogger2 = ((e4_2) sessionManager.a).p;
        e4_2.j(eventLogger2);
        eventLogger2.s(timeMillis, bundle, "auto", "_s");
        v7_2.t.s.b();
        // When the d0 flag check passes, a stored non-empty referrer is logged as a separate _ssr
        // event with the same timestamp; an empty or null one ends the method with no extra event.
        if (((e4_2) sessionManager.a).g.s(null, z2_2.d0)) {
            c4.t3_2 prefs4 = ((e4_2) sessionManager.a).h;
            e4_2.i(prefs4);
            String referrer = prefs4.t.e();
            if (TextUtils.isEmpty(referrer)) {
                return;
            }
            Bundle bundle2 = new Bundle();
            bundle2.putString("_ffr", referrer);
            c5_2 eventLogger3 = ((e4_2) sessionManager.a).p;
            e4_2.j(eventLogger3);
            eventLogger3.s(timeMillis, bundle2, "auto", "_ssr");
        }
    }

    @Override
    public final Object a(Object input) {
        // Picks B from host.y when the fragment's host K is an i_2, otherwise from the object
        // returned by fragment.N().
        w_2 fragment = (w_2) this.target;
        y_2 host = fragment.K;
        return host instanceof i_2 ? host.y.B : fragment.N().B;
    }

    /**
     * Builds the flag overrides once per process and caches them in the static m3_2.a; the lock on
     * m3_2.class makes concurrent first calls wait, so the file is parsed at most once and later
     * calls return the cached value without touching the disk.
     */
    @Override
    public final Object b() {
        Context context = (Context) this.target;
        v3_2 overrides;
        synchronized (m3_2.class) {
            overrides = m3_2.a;
            if (overrides == null) {
                String buildType = Build.TYPE;
                String buildTags = Build.TAGS;
                // Flag overrides are only read on debuggable builds signed with dev or test keys
                if ((!buildType.equals("eng") && !buildType.equals("userdebug"))
                        || (!buildTags.contains("dev-keys") && !buildTags.contains("test-keys"))) {
                    // The default u3_2.s result is cached too, so non-debuggable builds never look
                    // for the file.
                    overrides = u3_2.s;
                } else {
                    // Switches to device-protected storage so the same directory is used whether
                    // or not the user has unlocked the device.
                    if (!context.isDeviceProtectedStorage()) {
                        context = context.createDeviceProtectedStorageContext();
                    }
                    // Disk reads and writes on this thread are permitted only for this block; the
                    // finally restores the caller's original policy even when reading fails.
                    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
                    try {
                        StrictMode.allowThreadDiskWrites();
                        File file;
                        try {
                            file = new File(context.getDir("phenotype_hermetic", 0), "overrides.txt");
                        } catch (RuntimeException e) {
                            file = null;
                        }
                        v3_2 overridesFile;
                        if (file != null && file.exists()) {
                            overridesFile = new w3_2(file);
                        } else {
                            overridesFile = u3_2.s;
                        }
                        if (!overridesFile.b()) {
                            overrides = u3_2.s;
                        } else {
                            Object fileObject = overridesFile.a();
                            k3_2 flagOverrides;
                            try (BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(new FileInputStream((File) fileObject)))) {
                                SimpleArrayMap values = new SimpleArrayMap();
                                HashMap<String, String> decodedValues = new HashMap<>();
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    // Each line: <namespace> <flag name> <value>
                                    String[] parts = line.split(" ", 3);
                                    // split with limit 3 keeps spaces inside the value, so "ns
                                    // flag a b" yields the value "a b"; lines with fewer than
                                    // three parts are skipped silently.
                                    if (parts.length != 3) {
                                        continue;
                                    }
                                    String namespace = new String(parts[0]);
                                    // The flag name is percent-decoded with Uri.decode while the
                                    // namespace is used as written.
                                    String flagName = Uri.decode(new String(parts[1]));
                                    // decodedValues maps raw text to its decoded form so repeated
                                    // values reuse one string; a result is cached only when
                                    // shorter than 1024 chars or when it is the same object as the
                                    // raw string.
                                    String value = decodedValues.get(parts[2]);
                                    if (value == null) {
                                        String rawValue = new String(parts[2]);
                                        value = Uri.decode(rawValue);
                                        if (value.length() < 1024 || value == rawValue) {
                                            decodedValues.put(rawValue, value);
                                        }
                                    }
                                    // Each namespace gets its own inner map; a flag repeated
                                    // within a namespace keeps the value from the last line read.
                                    if (!values.containsKey(namespace)) {
                                        values.put(namespace, new SimpleArrayMap());
                                    }
                                    ((SimpleArrayMap) values.getOrDefault(namespace, null)).put(flagName, value);
                                }
                                fileObject.toString();
                                context.getPackageName();
                                flagOverrides = new k3_2(values);
                            }
                            overrides = new w3_2(flagOverrides);
                        }
                    } catch (IOException e) {
                        // Read failures surface as RuntimeException; m3_2.a is then left unset, so
                        // the next call tries the file again.
                        throw new RuntimeException(e);
                    } finally {
                        StrictMode.setThreadPolicy(policy);
                    }
                }
                m3_2.a = overrides;
            }
        }
        return overrides;
    }

    /**
     * Forwards the event unchanged to the n3.i_2 target.
     */
    @Override
    public final void c(l3.b_2 event) {
        ((n3.i_2) this.target).c(event);
    }

    @Override
    public final int d() {
        // Icon size plus the smaller horizontal padding on both sides, e.g. icon 24 with paddings
        // 16 and 20 gives 24 + 2 * 16 = 56.
        return ((ExtendedFloatingActionButton) this.target).getIconSize() + 2 * g();
    }

    @Override
    public final void onSuccess(Object result) {
        // Dispatches on kind: 16 fills the post-link dialog from a Comment, 17 and 18 pass an
        // Integer count to onCountChanged, and every other kind expects an int array of at least
        // two counts for a WorkFragment.
        String profileLabel;
        switch (this.kind) {
            case 16:
                Comment comment = (Comment) result;
                // A null comment, a flagged task id, or a dialog that is missing or not added leaves
                // the dialog unchanged.
                if (comment == null) {
                    return;
                }
                String taskId = comment.getTaskId();
                if (AppUtils.isBlankOrNull(taskId)) {
                    return;
                }
                PostLinkDialog postLinkDialog = (PostLinkDialog) this.target;
                if (postLinkDialog.dialog == null || !postLinkDialog.isAdded()) {
                    return;
                }
                if (!AppUtils.isBlankOrNull(comment.getMessage())) {
                    postLinkDialog.dialog.setTitle(comment.getMessage());
                }
                // The profile row becomes visible once the dialog is confirmed present and added;
                // when replaceExisting is set, the row stays visible but its text is not changed.
                postLinkDialog.profileRow.setVisibility(View.VISIBLE);
                if (postLinkDialog.replaceExisting) {
                    return;
                }
                String profileName = comment.getProfileName();
                // A blank profile name uses the post_link_profile_none string; otherwise the name
                // is formatted into post_link_profile.
                if (AppUtils.isBlankOrNull(profileName)) {
                    profileLabel = postLinkDialog.getString(R.string.post_link_profile_none);
                } else {
                    profileLabel = postLinkDialog.getString(R.string.post_link_profile, profileName);
                }
                postLinkDialog.profileText.setText(profileLabel);
                return;
            case 17:
                onCountChanged((Integer) result);
                return;
            case 18:
                onCountChanged((Integer) result);
                return;
            default:
                int[] counts = (int[]) result;
                WorkFragment workFragment = (WorkFragment) this.target;
                // Both counts are stored even when the fragment is not added; only the
                // updateStatus call is skipped then.
                workFragment.waitingCount = counts[0];
                workFragment.needLinkCount = counts[1];
                if (workFragment.isAdded()) {
                    workFragment.updateStatus();
                }
                return;
        }
    }

    @Override
    public final int f() {
        // Same formula as d(), so n() produces square layout params.
        return ((ExtendedFloatingActionButton) this.target).getIconSize() + 2 * g();
    }

    @Override
    public final int g() {
        // Uses the smaller of start and end padding so the computed size stays symmetric even when
        // the two paddings differ.
        return Math.min(((ExtendedFloatingActionButton) this.target).getPaddingStart(), ((ExtendedFloatingActionButton) this.target).getPaddingEnd());
    }

    /**
     * Builds one config per priority. Every Priority value needs an entry, or the size check below
     * throws IllegalStateException.
     */
    @Override
    public final Object get() {
        // The provider's clock is fetched first; a null clock throws NullPointerException only
        // after all three priorities have been put in the map.
        Clock clock = (Clock) ((Provider) this.target).get();
        l3_2 builder = new l3_2(5);
        Priority defaultPriority = Priority.DEFAULT;
        // DEFAULT gets t of 30000 and u of 86400000, the number of milliseconds in a day, with no
        // flags; HIGHEST below differs only in a t of 1000.
        d.c_2 defaultConfig = new d.c_2(15);
        Set defaultFlags = Collections.emptySet();
        if (defaultFlags == null) {
            throw new NullPointerException("Null flags");
        }
        defaultConfig.v = defaultFlags;
        defaultConfig.t = 30000L;
        defaultConfig.u = 86400000L;
        d3.b_2 defaultValue = defaultConfig.u();
        ((Map) builder.t).put(defaultPriority, defaultValue);
        Priority highestPriority = Priority.HIGHEST;
        d.c_2 highestConfig = new d.c_2(15);
        Set highestFlags = Collections.emptySet();
        if (highestFlags == null) {
            throw new NullPointerException("Null flags");
        }
        highestConfig.v = highestFlags;
        highestConfig.t = 1000L;
        highestConfig.u = 86400000L;
        d3.b_2 highestValue = highestConfig.u();
        ((Map) builder.t).put(highestPriority, highestValue);
        Priority veryLowPriority = Priority.VERY_LOW;
        d.c_2 veryLowConfig = new d.c_2(15);
        Set veryLowFlags = Collections.emptySet();
        if (veryLowFlags == null) {
            throw new NullPointerException("Null flags");
        }
        veryLowConfig.v = veryLowFlags;
        // VERY_LOW gets t and u both 86400000 and replaces its empty flag set with one holding
        // only DEVICE_IDLE before u() builds its value.
        veryLowConfig.t = 86400000L;
        veryLowConfig.u = 86400000L;
        SchedulerConfig.Flag[] idleFlags = {SchedulerConfig.Flag.DEVICE_IDLE};
        Set idleFlagSet = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(idleFlags)));
        if (idleFlagSet == null) {
            throw new NullPointerException("Null flags");
        }
        veryLowConfig.v = idleFlagSet;
        d3.b_2 veryLowValue = veryLowConfig.u();
        ((Map) builder.t).put(veryLowPriority, veryLowValue);
        builder.s = clock;
        if (clock == null) {
            throw new NullPointerException("missing required property: clock");
        }
        if (((Map) builder.t).keySet().size() < Priority.values().length) {
            throw new IllegalStateException("Not all priorities have been configured");
        }
        // The collected map goes to the result and builder.t is swapped for a fresh HashMap, so
        // the returned object keeps sole use of the three entries and a reused builder would start
        // from an empty map.
        Map configs = (Map) builder.t;
        builder.t = new HashMap<>();
        Clock builderClock = (Clock) builder.s;
        return new d3.a_2(builderClock, configs);
    }

    /**
     * Ignores the value; calls have no effect.
     */
    @Override
    public void h(int value) {}

    @Override
    public void i(int value) {}

    @Override
    public final i2_2 j(View view, i2_2 insets, r0_2 padding) {
        // Applies setPaddingRelative(a, b, c, d): d gains insets.a(); in left-to-right layout a
        // gains insets.b() and c gains insets.c(), and in right-to-left layout those two are
        // swapped. With b() 10 and c() 20, LTR adds 10 to start and 20 to end, RTL adds 20 to
        // start and 10 to end. padding is changed in place, so a reused object accumulates.
        padding.d += insets.a();
        boolean isRtl = view.getLayoutDirection() == 1;
        int left = insets.b();
        int right = insets.c();
        padding.a += isRtl ? right : left;
        int end = padding.c;
        // Reuses left to hold the end-side amount: it becomes insets.c() in LTR and stays
        // insets.b() in RTL.
        if (!isRtl) {
            left = right;
        }
        padding.c = end + left;
        view.setPaddingRelative(padding.a, padding.b, padding.c, padding.d);
        return insets;
    }

    @Override
    public final void deliver(Result result) {
        // Handles one upload outcome for the FloatingWidgetService cast from uploadContext.w; v
        // supplies the image hash and u the string passed to StatusTracker.
        g.g_2 uploadContext = (g.g_2) this.target;
        Context service = (FloatingWidgetService) uploadContext.w;
        String imageHash = (String) uploadContext.v;
        UploadStatus status = (UploadStatus) result.status;
        UploadStatus rejected = UploadStatus.REJECTED;
        // A rejection deletes the stored screenshot unless the error code is duplicate_image, so
        // duplicates keep their local copy; accepted uploads keep it too.
        if (status == rejected && !"duplicate_image".equals((String) result.errorCode)) {
            ScreenshotStore.remove(service.getApplicationContext(), imageHash);
        }
        // Any status other than REJECTED plays the acknowledge tone; a tone failure is swallowed
        // so the rest of the delivery still runs.
        boolean accepted = (UploadStatus) result.status != rejected;
        try {
            ((FloatingWidgetService) uploadContext.w).toneGenerator.startTone(accepted ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_NACK);
        } catch (Exception ignored) {
        }
        StatusTracker.recordResult(result, (String) uploadContext.u);
        // On success the cached progress is updated locally: today's count rises by one, and
        // remainingToday falls by one, floored at zero, only when todayCount exists; the link's
        // remaining count falls and its own count rises, each skipped when null.
        if (result.isSuccess()) {
            Context applicationContext = ((FloatingWidgetService) uploadContext.w).getApplicationContext();
            Dto.Job job = ProgressState.job;
            if (job != null) {
                Integer todayCount = job.todayCount;
                if (todayCount != null) {
                    job.todayCount = Integer.valueOf(todayCount.intValue() + 1);
                    Dto.Job job2 = ProgressState.job;
                    Integer remainingToday = job2.remainingToday;
                    if (remainingToday != null) {
                        job2.remainingToday = Integer.valueOf(Math.max(0, remainingToday.intValue() - 1));
                    }
                }
            }
            Dto.Link link = ProgressState.link;
            if (link != null && link.remaining != null) {
                link.remaining = Integer.valueOf(Math.max(0, link.remaining.intValue() - 1));
            }
            Dto.Link link2 = ProgressState.link;
            if (link2 != null && link2.myCount != null) {
                link2.myCount = Integer.valueOf(link2.myCount.intValue() + 1);
            }
            ProgressState.notifyViews();
            // dirty keeps a single delayed refresh pending: the first success schedules a
            // ProgressRefreshRunnable on the main looper 30 seconds later, and while dirty stays
            // true later successes schedule nothing more.
            if (!ProgressState.dirty) {
                ProgressState.dirty = true;
                Context applicationContext2 = applicationContext.getApplicationContext();
                if (ProgressState.handler == null) {
                    ProgressState.handler = new Handler(Looper.getMainLooper());
                }
                ProgressState.handler.postDelayed(new ProgressRefreshRunnable(applicationContext2, 3), 30000L);
            }
        }
        ((FloatingWidgetService) uploadContext.w).postNotification();
        // The toast shows the result message for every outcome, just as postNotification above
        // runs for every outcome.
        Toast.makeText(((FloatingWidgetService) uploadContext.w).getApplicationContext(), (String) result.message, Toast.LENGTH_SHORT).show();
        // link_limit_reached forces the cached remaining count to zero and refreshes views even
        // though the upload failed.
        if ("link_limit_reached".equals((String) result.errorCode)) {
            Dto.Link link3 = ProgressState.link;
            if (link3 != null) {
                link3.remaining = 0;
                ProgressState.notifyViews();
            }
        }
        // The link-full notification is raised when the error is link_limit_reached, or when the
        // upload succeeded and getRemainingLinks returns exactly 0; a missing link or a null
        // remaining count skips it.
        if (!"link_limit_reached".equals((String) result.errorCode)) {
            if (!result.isSuccess()) {
                return;
            }
            Dto.Link link4 = ProgressState.link;
            Integer remainingLinks = link4 == null ? null : JobTextUtils.getRemainingLinks(link4);
            if (remainingLinks == null || remainingLinks.intValue() != 0) {
                return;
            }
        }
        // The link is full: notify the user and offer the next link
        FloatingWidgetService floatingWidgetService = (FloatingWidgetService) uploadContext.w;
        // A null display text selects the plain body string without the link name.
        String linkName = ProgressState.getPostLinkDisplayText(floatingWidgetService);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(floatingWidgetService, "REMINDERS");
        notificationBuilder.setSmallIcon(R.drawable.ic_chombuk_logo);
        notificationBuilder.setContentTitle(floatingWidgetService.getString(R.string.link_full_title));
        notificationBuilder.setContentText(linkName != null ? floatingWidgetService.getString(R.string.link_full_body, linkName) : floatingWidgetService.getString(R.string.link_full_body_plain));
        notificationBuilder.setColor(ContextCompat.getColor(floatingWidgetService, R.color.md_primary));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        String nextLinkTitle = floatingWidgetService.getString(R.string.next_link);
        // The action fires the NEXT_LINK intent built by the service's createActionIntent.
        PendingIntent nextLinkIntent = floatingWidgetService.createActionIntent("com.draralio.app.NEXT_LINK", 5);
        notificationBuilder.addAction(R.drawable.ic_skip_next, nextLinkTitle, nextLinkIntent);
        Notification notification = notificationBuilder.build();
        // A fixed notification id makes each new link-full alert replace the previous one instead
        // of stacking; failures from the notification manager are ignored.
        try {
            ((NotificationManager) floatingWidgetService.getSystemService(Context.NOTIFICATION_SERVICE)).notify(9907, notification);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final int l() {
        // Returns the same value as g().
        return g();
    }

    public k0.j_2 createNodeInfo(int virtualViewId) {
        return null;
    }

    @Override
    public final ViewGroup.LayoutParams n() {
        // Width and height come from d() and f(), which use the same formula, so the params are
        // square.
        return new ViewGroup.LayoutParams(d(), f());
    }

    @Override
    public final i2_2 o(View view, i2_2 insets) {
        // Kind 5 handles a CoordinatorLayout; every other kind copies three inset values into an
        // l_2. The insets are returned unchanged in both cases.
        switch (this.kind) {
            case 5: {
                CoordinatorLayout layout = (CoordinatorLayout) this.target;
                // Work is skipped when the insets equal the last ones the layout saw, so repeated
                // dispatches of the same insets cause no relayout.
                if (!Objects.equals(layout.getLastWindowInsets(), insets)) {
                    boolean hasTopInset = insets.d() > 0;
                    // The layout skips drawing only when insets.d() is not positive and it has no
                    // background.
                    layout.setWillNotDraw(!hasTopInset && layout.getBackground() == null);
                    g2_2 impl = insets.a;
                    if (!impl.m()) {
                        int childCount = layout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = layout.getChildAt(i);
                            if (child.getFitsSystemWindows() && ((w.e_2) child.getLayoutParams()).a != null
                                    && impl.m()) {
                                break;
                            }
                        }
                    }
                    layout.requestLayout();
                }
                return insets;
            }
            default: {
                l_2 insetsHolder = (l_2) this.target;
                // Stores a(), b() and c() in n, o and p, then calls f() so the holder acts on the
                // new values.
                insetsHolder.n = insets.a();
                insetsHolder.o = insets.b();
                insetsHolder.p = insets.c();
                insetsHolder.f();
                return insets;
            }
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Forwards the click to b's onMenuItemSelected with feature id 0 and returns its result as
        // the handled flag.
        return ((s0_2) this.target).b.onMenuItemSelected(0, item);
    }

    public k0.j_2 findFocusedNode(int focusType) {
        return null;
    }

    @Override
    public final void onError(ApiException apiException) {
        // Only kind 18 reacts to errors, by hiding the delete-downloads button when the fragment
        // is added; every other kind ignores the exception.
        switch (this.kind) {
            case 18:
                TaskDetailFragment taskDetailFragment = (TaskDetailFragment) this.target;
                if (taskDetailFragment.isAdded()) {
                    taskDetailFragment.deleteDownloadsButton.setVisibility(View.GONE);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Builds a request for the emojicompat-emoji-font query from the provider's authority and
     * package, with all signing signatures of that package as one certificate set;
     * NameNotFoundException from the signature lookup propagates.
     */
    public final FontRequest createFontRequest(ProviderInfo providerInfo, PackageManager packageManager) throws PackageManager.NameNotFoundException {
        String authority = providerInfo.authority;
        String packageName = providerInfo.packageName;
        Signature[] signatures = ((DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper) this.target).getSigningSignatures(packageManager, packageName);
        ArrayList<byte[]> certificates = new ArrayList<>();
        for (Signature signature : signatures) {
            certificates.add(signature.toByteArray());
        }
        List<List<byte[]>> certificateSets = Collections.singletonList(certificates);
        return new FontRequest(authority, packageName, "emojicompat-emoji-font", certificateSets);
    }

    @Override
    public final int t(Object font) {
        return ((h_2) font).b;
    }

    @Override
    public final boolean u(Object font) {
        return ((h_2) font).c;
    }

    /**
     * count must be non-null since it is unboxed; kind 17 shows the logout dialog and any other
     * kind updates the task detail button.
     */
    public final void onCountChanged(Integer count) {
        switch (this.kind) {
            case 17:
                MoreFragment moreFragment = (MoreFragment) this.target;
                if (moreFragment.isAdded()) {
                    View view = LayoutInflater.from(moreFragment.requireContext()).inflate(R.layout.dialog_logout, null);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.logout_delete_waiting);
                    // The delete-waiting checkbox is made visible only when the count is positive;
                    // with zero the layout's own visibility is kept.
                    if (count.intValue() > 0) {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setText(moreFragment.getString(R.string.logout_delete_waiting, count));
                    }
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(moreFragment.requireContext());
                    dialogBuilder.setTitle(R.string.logout_title);
                    dialogBuilder.setView(view);
                    dialogBuilder.setNegativeButton(R.string.action_cancel, null);
                    dialogBuilder.setPositiveButton(R.string.logout_button, new DialogClickListener(this, 2, checkBox));
                    dialogBuilder.show();
                }
                return;
            default:
                TaskDetailFragment taskDetailFragment = (TaskDetailFragment) this.target;
                if (taskDetailFragment.isAdded()) {
                    // The button is hidden at zero or below but its text is set for every count,
                    // e.g. 3 shows the button with 3 formatted into task_delete_downloads_count.
                    taskDetailFragment.deleteDownloadsButton.setVisibility(count.intValue() <= 0 ? View.GONE : View.VISIBLE);
                    taskDetailFragment.deleteDownloadsButton.setText(taskDetailFragment.getString(R.string.task_delete_downloads_count, count));
                }
                return;
        }
    }

    public boolean performNodeAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    /**
     * Reads four bytes in big-endian order, set by the ByteBuffer constructor, and masks to
     * unsigned, so bytes FF FF FF FF give 4294967295 rather than -1; the position advances by
     * four, and fewer than four remaining bytes throw BufferUnderflowException.
     */
    public final long readUInt32() {
        return ((ByteBuffer) this.target).getInt() & 4294967295L;
    }

    /**
     * Moves the position by count without reading; a result beyond the limit or below zero makes
     * position throw IllegalArgumentException.
     */
    public final void skipBytes(int count) {
        Object obj = this.target;
        ((Buffer) ((ByteBuffer) obj)).position(((ByteBuffer) obj).position() + count);
    }

    public final void writeBool(int fieldNumber, boolean value) throws IOException {
        ((r_2) this.target).I(fieldNumber, value);
    }

    /**
     * Kind 23: passes target to t3.a_2.i before storing it.
     */
    public MultiRoleDelegate(c4.w3_2 target) {
        this.kind = 23;
        t3.a_2.i(target);
        this.target = target;
    }

    /**
     * Kind 10: rejects a null output, then registers itself as output.c so that the schema writes
     * inside writeGroup come back to this delegate.
     */
    public MultiRoleDelegate(r_2 output) {
        this.kind = 10;
        if (output == null) {
            throw new NullPointerException("output");
        }
        this.target = output;
        output.c = this;
    }

    /**
     * Kind 9: the target is built with this delegate, using k0.l_2 on API 26 and above and k_2
     * below.
     */
    public MultiRoleDelegate() {
        this.kind = 9;
        if (Build.VERSION.SDK_INT >= 26) {
            this.target = new k0.l_2(this);
        } else {
            this.target = new k_2(this);
        }
    }

    /**
     * Kind 11: picks the API 28 emoji config helper on API 28 and above, else the API 19 one;
     * createFontRequest reads signatures through that helper.
     */
    public MultiRoleDelegate(int variant) {
        this.kind = 11;
        this.target = Build.VERSION.SDK_INT >= 28 ? new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28() : new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API19();
    }

    /**
     * Kind 7: holds an unstable provider client for the uri, which is null when no provider
     * matches it.
     */
    public MultiRoleDelegate(Context context, Uri uri) {
        this.kind = 7;
        this.target = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    /**
     * Kind 12: switches the caller's buffer to big-endian, so the byte order changes for every
     * other user of the same buffer too.
     */
    public MultiRoleDelegate(ByteBuffer buffer) {
        this.kind = 12;
        this.target = buffer;
        buffer.order(ByteOrder.BIG_ENDIAN);
    }
}
