/*
 * Serves many unrelated callback roles through one class. The kind set at construction decides
 * what target holds, and each interface method casts target to the type its role expects. Async
 * results reach fragments through onSuccess and onError, which switch on kind; when target is a
 * CountDownLatch, a success, f or g counts it down. Font helpers score candidates by weight and
 * italic, load a Typeface through a temporary cache file, and record native handles in a
 * concurrent map. The remaining methods forward menu, activity-result, inset and analytics
 * callbacks to the object held in target.
 */
package app.bridge;

import a0.g_2;
import a0.h_2;

import a1.i_2;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.TextView;

import androidx.core.graphics.TypefaceCompatUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.k0_2;
import androidx.fragment.app.o0_2;
import androidx.fragment.app.p0_2;
import androidx.fragment.app.w_2;
import androidx.work.impl.WorkDatabase;

import app.coroutine.AppUtils;
import app.db.ThemeUtils;
import app.delegate.MultiRoleDelegate;
import history.WaitingRefresher;

import b0.n_2;

import c4.c5_2;
import c4.e4_2;
import c4.e6_2;
import c4.g3_2;
import c4.h6_2;
import c4.i3_2;
import c4.k3_2;
import c4.z3_2;

import com.draralio.app.GetterAndSetters.Comment;
import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.history.WaitingFragment;
import com.draralio.app.ui.more.ReportFragment;
import com.draralio.app.ui.tasks.TaskDetailFragment;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.gms.internal.measurement.a5_2;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.ui.dialog.s0_2;

import g.b0_2;
import g.i0_2;
import g.m_2;
import g.o_2;

import g4.f_2;

import h.q_2;

import j0.i2_2;
import j0.u_2;
import j0.z_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.inject.Provider;

// Multi-role callback; kind selects the behaviour and the type of target.
public class Dispatcher extends FragmentManager.FragmentLifecycleCallbacks implements m_2, b0_2, q_2, androidx.activity.result.c_2, ApiCallback, Factory<Object>, h6_2, k3_2, f_2, OnSuccessListener<Object>, g4.c_2, u_2
{

    public static volatile Dispatcher instance;
    /**
     * Fixed for the object's lifetime; onSuccess and onError switch on it, with 18 for the waiting
     * list, 19 for the report image, and other values for task downloads or a latch.
     */
    public final int kind;
    /**
     * Its type depends on the constructor and kind, so calling a method whose role does not match
     * the stored object fails with ClassCastException.
     */
    public Object target;

    public Dispatcher(final int kind, final Object target) {this.kind = kind; this.target = target;}

    // Picks the candidate closest to the requested weight, preferring a matching italic flag.
    public static Object selectBestMatch(final Object[] array, final int style, final n_2 extractor) {
        // Bit 0 of style picks the target weight, 400 when clear and 700 when set, and bit 1
        // requests italic.
        final int targetWeight = ((style & 0x1) == 0x0) != false ? 400 : 700;
        final boolean italic = (style & 0x2) != 0x0;
        Object object = null;
        int min = Integer.MAX_VALUE;
        for (int length = array.length, i = 0; i < length; ++i) {
            final Object o = array[i];
            // Weight distance counts double and an italic mismatch adds 1, so weight dominates.
            // With style 3 (700, italic), an upright 600 candidate scores 2*100+1 = 201, while an
            // italic 700 candidate scores 0.
            final int score = 2 * Math.abs(extractor.t(o) - targetWeight) + ((extractor.u(o) == italic) ? 0 : 1);
            // The strict comparison keeps the earliest candidate on ties, and an empty array
            // returns null.
            if ( object == null || min > score) {
               object = o;
               min    = score;
            }
        }
        return object;
    }
    @Override public final void a(final o_2 menu, final boolean closeAll) {
        // An i0_2 menu first gets k().c(false); the close is then forwarded to the w callback when
        // w is not null.
        if (menu instanceof i0_2) menu.k().c(false);
        final b0_2 w = ((h.n_2)target).w;
        if (w != null) w.a(menu, closeAll);
    }

    @Override
    public final void b(final o_2 menu)
    {
        // When target.a.a.q() is true the panel is reported closed. Otherwise it is reported
        // opened only if onPreparePanel accepts the menu. Both calls use feature id 108.
        if (((s0_2)target).a.a.q()) {
            ((s0_2)target).b.onPanelClosed(108, menu);
        }
        else if (((s0_2)target).b.onPreparePanel(0, null, menu)) {
            ((s0_2)target).b.onMenuOpened(108, menu);
        }
    }


    /**
     * Always reports the item as not handled.
     */
    @Override public final boolean m(final o_2 menu, final MenuItem menuItem) { return false; }

    @Override public final boolean c(final o_2 menu) {
        final h.n_2 presenter = (h.n_2)target;
        // The presenter's own u menu is never forwarded. Any other menu must be an i0_2, because
        // its A.a is stored in Q before w.c decides the result, and a null w yields false.
        if (menu == presenter.u) return false;

        presenter.Q = ((i0_2)menu).A.a;
        final b0_2 w = ((h.n_2)target).w;
        return w != null  &&  w.c(menu);
    }

    @Override
    public final void d(final Object o) {
        final androidx.activity.result.b_2 result = (androidx.activity.result.b_2)o;
        // Pops the most recently pushed pending launch from E; when the deque is empty, the result
        // is dropped.
        final k0_2 launched = (k0_2)((o0_2)target).E.pollLast();
        if (launched == null) toString();
        else {
            // The fragment is looked up by launched.s and receives launched.t together with the
            // result's s and t. If no fragment matches, nothing is delivered.
            final w_2 fragment = ((o0_2)target).c.k(launched.s);

            if (fragment != null) fragment.y(launched.t, result.s, result.t);
        }
    }

@Override
public final void onSuccess(final Object result) {
    switch (this.kind) {
        case 18: {
            final List list = (List)result;
            // The isAdded guard skips every update when the result arrives after the fragment is
            // no longer added.
            if (((WaitingFragment)target).isAdded()) {
                // Both variants store the list and call notifyDataSetChanged().
                switch (((WaitingFragment)target).adapter.variant)
                {
                    case  0: ((WaitingFragment)target).adapter.items = list; ((WaitingFragment)target).adapter.notifyDataSetChanged(); break;
                    default: ((WaitingFragment)target).adapter.items = list; ((WaitingFragment)target).adapter.notifyDataSetChanged(); break;
                }
                // The header is hidden for an empty list, and the count of comments without a post
                // link decides the summary wording.
                int missingLinks = 0;
                ((WaitingFragment)target).headerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                for (final Comment comment : (List<Comment>)list) if (CommentSync.isMissingPostLink(comment)) ++missingLinks;
                final WaitingFragment waitingFragment = (WaitingFragment)target;
                final int size = list.size();
                // With 5 items of which 2 lack a link, the text uses waiting_header_need_link with
                // 5 and 2. With none missing, it uses waiting_header with 5 alone.
                waitingFragment.summaryView.setText(
                    missingLinks == 0
                    ? waitingFragment.getString(R.string.waiting_header,
                                             size                               )
                    : waitingFragment.getString(R.string.waiting_header_need_link,
                                             size,
                                             missingLinks)
                );
                // An empty list shows the empty state; otherwise the state controller
                // shows the content.
                if (list.isEmpty()) ((WaitingFragment)target).stateController.showEmpty(R.drawable.ic_cloud_done, ((WaitingFragment)target).getString(R.string.waiting_empty_title),((WaitingFragment)target).getString(R.string.waiting_empty_body));
                else                ((WaitingFragment)target).stateController.showContent();
            } break;
        }
        case 19: {
            final byte[] imageBytes = (byte[])result;
            if (((ReportFragment)target).isAdded()) {
                // A null result shows report_image_failed and leaves imageBytes and the image view
                // unchanged. Otherwise the bytes are stored before decoding, and decodeByteArray
                // returns null for bytes it cannot decode.
                if (imageBytes == null) {
                     AppUtils.showSnackbarById(R.string.report_image_failed, (ReportFragment)target);
                }
                else {
                    ((ReportFragment)target).imageBytes = imageBytes;
                    ((ReportFragment)target).imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                    ((ReportFragment)target).imageBox .setVisibility(View.VISIBLE);
                }
            } break;
        }
        case 20: {
            final Integer deleted = (Integer)result;
            if (((TaskDetailFragment)target).isAdded()) {
                 // Puts the deleted count into the message, then refreshes the delete button.
                 AppUtils.showSnackbar     ((TaskDetailFragment)target,           ((TaskDetailFragment)target).getString(R.string.task_downloads_deleted, deleted)    );
                ((TaskDetailFragment)target).updateDeleteButton();
            } break;
        }
        // Every other kind treats target as a CountDownLatch and counts it down.
        default:
            ((CountDownLatch)target).countDown(); break;
    }
}

    /**
     * Completion and failure also count down. A waiter on the one-count latch from the no-argument
     * constructor therefore wakes on the first of success, f or g, and later calls have no effect.
     */
    @Override public final void f() { ((CountDownLatch)target).countDown(); }
    @Override public final void g (final Exception e) { ((CountDownLatch)target).countDown(); }

    @Override public final Object get() {
        // The Context is taken from the Provider on each call. A null package name raises
        // NullPointerException instead of being returned.
        final String packageName = ((Context)((Provider)target).get()).getPackageName();
        if (packageName != null) return packageName;
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    @Override public final void h(final String s, final Bundle bundle) {
        // Only an empty or null name is accepted; any other name throws IllegalStateException.
        if (!TextUtils.isEmpty(s)) {
            ((c5_2)target).getClass();
            throw new IllegalStateException("Unexpected call on client side");
        }
        final c5_2 events = (c5_2)target;
        final e4_2 runtime = (e4_2)events.a;
        runtime.n.getClass();
        // Passes the bundle on as an "_err" event with origin "auto", both flags true, and the
        // current wall-clock time.
        events.q("auto", "_err", bundle, true, true, System.currentTimeMillis());
    }
    /**
     * Passes every argument unchanged to the e6_2 target's l.
     */
    @Override
    public final void i(final String s, final int n, final Throwable t, final byte[] array, final Map map) {
        ((e6_2)target).l(s, n, t, array, map);
    }

    @Override
    public final void onError(final ApiException ex){
        switch (this.kind) {
            case 18:
                if (((WaitingFragment)target).isAdded()) {
                    final WaitingFragment waitingFragment = (WaitingFragment)target;
                    // showError receives the exception together with a new WaitingRefresher built
                    // from this fragment and 2.
                    waitingFragment.stateController.showError(ex, new WaitingRefresher(waitingFragment, 2));
                } break;

            // Unlike the other branches, this one does not check isAdded() before showing the snackbar.
            case 19:   AppUtils.showSnackbarById(R.string.report_image_failed, (ReportFragment)target);
                break;
            // Every kind other than 18 and 19 treats target as a TaskDetailFragment and shows the
            // exception's user message.
            default:
                if (((TaskDetailFragment)target).isAdded())  AppUtils.showSnackbar((TaskDetailFragment)target, ex.getUserMessage());
                break;
        }
    }

    /**
     * Kind 17 is the only kind onFragmentResumed acts on.
     */
    public Dispatcher(final MainActivity mainActivity) {this.kind = 17; this.target = mainActivity;}

    /**
     * Kind 17: each resumed screen's class name becomes MainActivity.tag, which the frame-metrics
     * listener counts frames under.
     */
    @Override
    public final void onFragmentResumed(final FragmentManager fm, final Fragment f) {
        if (this.kind == 17) ((MainActivity) target).tag = f.getClass().getSimpleName();
    }

    public     Dispatcher(final a0.b_2 b_2){this.kind =  4;                                         this.target = b_2           ;}
    /**
     * Kind 27 starts with a latch of count one, so the first countDown releases any await.
     */
    public     Dispatcher(            ) {this.kind = 27;                                         this.target = new CountDownLatch(1);}

    public Dispatcher(final WorkDatabase target) {
        this.kind = 16;
        // The database is passed to a5_2.k with the label "workDatabase" before it is stored.
        a5_2.k(target, "workDatabase");
        this.target = target;
    }

    public Dispatcher(final int kind) {
        this.kind = kind;
        // Kind 5 gets the ConcurrentHashMap that createFontTypeface writes native handles into.
        // Kind 14 gets an ArrayList, kind 23 a HashMap, and every other kind a HashSet.
        switch (kind) {
            case  5: this.target = new ConcurrentHashMap<>(); break;
            case 14: this.target = new ArrayList         <>(); break;
            case 23: this.target = new HashMap           <>(); break;
            default: this.target = new HashSet           <>(); break;
        }
    }

    public Dispatcher(final ClipData clipData, final int n) {
        this.kind = 6;
        // API 31 and later use j0.c_2 and earlier releases use j0.e_2; both are built from the
        // same clip and n.
        if (Build.VERSION.SDK_INT >= 31) this.target = new j0.c_2(clipData, n);
        else                             this.target = new j0.e_2(clipData, n);
    }

    public Dispatcher(final View view) {
        this.kind = 7;
        // From API 30 a j0.b0_2 wraps the view and also has t set to it; earlier releases use z_2.
        if (Build.VERSION.SDK_INT >= 30) { final j0.b0_2 target = new j0.b0_2(view); target.t = view; this.target = target;}
        else                              this.target = new z_2(view);
    }

    public Dispatcher(final WindowInsetsController windowInsetsController) {
        this.kind = 7;
        // Shares kind 7 with the View constructor, but builds the j0.b0_2 with a null view and
        // stores the given controller in u.
        final j0.b0_2 controller = new j0.b0_2(null);
        controller.u = windowInsetsController;
        this.target = controller;
    }

    public Dispatcher(final Uri uri, final ClipDescription clipDescription, final Uri uri2) {
        this.kind = 8;
        // API 25 and later use o0.g_2; older releases use d.c_2 with the extra arguments 6 and 0.
        if (Build.VERSION.SDK_INT >= 25) this.target = new o0.g_2(uri, clipDescription, uri2);
        else                             this.target = new d.c_2(uri, clipDescription, uri2, 6, 0);
    }

    public Dispatcher(final TextView textView) {
        this.kind = 11;
        // Rejects null at once with its own message, before any wrapper is built.
        if (textView == null) throw new NullPointerException("textView cannot be null");
        this.target = new i_2(textView);
    }

    public Typeface createFontTypeface(final Context context, final g_2 family, final Resources resources, final int style) {
        // Candidates come from family.a and are scored through a MultiRoleDelegate of kind 6; an
        // empty family returns null.
        final h_2 entry = (h_2)selectBestMatch(family.a, style, new MultiRoleDelegate(6, this));
        if (entry == null) return null;

        final int resourceId = entry.f;
        final String fileName = entry.a;

                  // A loaded typeface is also stored through b0.h_2.b.c, under a key built from
                  // resources, the id, the file name, 0 and style.
                  Typeface typeface = b0.h_2.a.n(context, resources, resourceId, fileName, style);
        if (typeface != null) b0.h_2.b.c(             b0.h_2    .b(resources, resourceId, fileName, 0, style), typeface    );

        long nativeInstance;
        if (   (   typeface  !=   null)   ){
             // The native handle is read by reflection from Typeface's native_instance field. A
             // missing or inaccessible field gives 0.
             try { final Field declaredField = Typeface .class.getDeclaredField("native_instance"); declaredField.setAccessible(true); nativeInstance = ((Number)declaredField.get(typeface)).longValue(); } catch (final NoSuchFieldException | IllegalAccessException ex) { nativeInstance = 0;   }
        } else                             nativeInstance = 0;

        // Only non-zero handles are mapped to the family, which needs target to be the
        // ConcurrentHashMap of kind 5. The long key is boxed, so lookups must use a Long.
        if ( nativeInstance !=     0) ((ConcurrentHashMap)target).put(nativeInstance, family);
        return   typeface;
    }

    public Typeface createFromFontInfo(final Context context, final f0.h_2[] array, int style) {
        // An empty array returns null before any stream is opened.
        if (array.length < 1) return null;
        final f0.h_2 bestFont = this.findBestFont(style, array);
        InputStream openInputStream = null;
        try {
            // Opens the chosen font's a through the content resolver. An IOException leads to
            // null, and closeQuietly runs in finally on every path.
            openInputStream = context.getContentResolver().openInputStream(bestFont.a);
            final Typeface fromInputStream = this.createFromInputStream(context, openInputStream);
            return fromInputStream;
        }
        catch (final IOException ex) {}
        finally {TypefaceCompatUtil.closeQuietly(openInputStream);}
        return null;
    }

    public Typeface createFromInputStream(final Context context, final InputStream stream)
    {
        // 1. Obtener un archivo de caché temporal de la aplicación
        final File tempCacheFile_A = TypefaceCompatUtil.getTempFile(context);
        // Without a temp file the stream is left unread and null is returned.
        if (tempCacheFile_A == null) return null;

        // The stream is copied to disk because Typeface.createFromFile reads from a path. The
        // caller still owns the stream and closes it.
        try {
            // 2. Intentar copiar los datos del InputStream al archivo de caché
            final boolean b = TypefaceCompatUtil.copyToFile(tempCacheFile_A, stream);

            // 3. Si la copia fue exitosa
            if (b) {
                // 4. Crear el objeto Typeface desde el archivo de caché
                final Typeface typeface = Typeface.createFromFile(tempCacheFile_A.getPath());
                return typeface;
            }

        // 5. Un RuntimeException durante la copia o la creación devuelve null
        } catch (final RuntimeException runtimeException) {
        } finally {
            // 6. Limpieza final: Borrar el archivo de caché temporal independientemente del resultado (éxito o error)
            tempCacheFile_A.delete();
        }

        // Si llegamos aquí, la copia falló o ocurrió un RuntimeException.
        return null;
    }

    /**
     * Follows the same temp-file route as createFromInputStream, but copies the raw resource with
     * the given id instead of a stream.
     */
    public Typeface createFromResourcesFontFile(final Context context, final Resources resources, final int id, final String path, final int style)
        {
        // 1. Obtiene un archivo de caché temporal en el almacenamiento interno.
        final File file = TypefaceCompatUtil.getTempFile(context);
        if (file == null) return null; // Si no se pudo obtener el caché, termina.

        try {
            // 2. Copia el recurso al archivo temporal.
            final boolean copyResult = TypefaceCompatUtil.copyToFile(file, resources, id);

            // 3. Si la copia fue exitosa (resultado true):
            if (copyResult) {
                // 4. Carga el archivo temporal como una nueva Typeface (objeto de fuente).
                final Typeface createFromFile = Typeface.createFromFile(file.getPath());
                return createFromFile;
            }
        } catch (final RuntimeException ex) {
            // 5. Captura un RuntimeException del proceso.
            // La limpieza ocurre en el bloque 'finally' y se devuelve null al final.
        } finally {
            // 6. Bloque de LIMPIEZA: se ejecuta SIEMPRE.
            // Esto asegura que el archivo temporal se borre incluso si hubo una excepción.
            file.delete();
        }
        // 7. Si la copia falló (copyResult es false) o hubo una excepción en el 'try';
        // se borra el archivo y se devuelve null.
        return null;
    }

/**
 * Applies selectBestMatch's weight-and-italic scoring, with a CallbackAdapter of kind 7 as the
 * extractor.
 */
public f0.h_2 findBestFont(final int style, final f0.h_2[] array) { return (f0.h_2)selectBestMatch(array, style, new CallbackAdapter(7, this)); }


    @Override
    public final i2_2 o(final View view, final i2_2 insets)
    {
        final n4.h_2 dialog = (n4.h_2)target;
        final n4.g_2 previous = dialog.E;
        // The callback from any earlier pass is removed first, so repeated inset dispatches never
        // leave more than one of these callbacks on x.
        if (previous != null) dialog.x.removeBottomSheetCallback(previous);

        final n4.h_2 current = (n4.h_2)target;
        // A new n4.g_2 is built from A and the latest insets and is handed the window through e
        // before it is registered.
        current.E = new n4.g_2(current.A, insets);
        current.E.e(current.getWindow());

        final n4.h_2 sheetDialog = (n4.h_2)target;
        final BottomSheetBehavior x = sheetDialog.x;
        final n4.g_2 callback = sheetDialog.E;
        x.addBottomSheetCallback(callback);
        // The insets are returned unchanged, so this listener does not consume them.
        return insets;
    }

    /**
     * Both host helpers need target to be an androidx y_2 and act on its x.
     */
    public final p0_2 getFragmentManagerHost() { return ((androidx.fragment.app.y_2)target).x;}

    public final void execPendingActions       () {((androidx.fragment.app.y_2)target).x.L();}

    public final void sendAction(final int n, final String s, final List list, final boolean oftenSampled, final boolean first_open) {
        g3_2 writer;
        // n is one-based: n values 1, 2, 4 and 5 reach cases 0, 1, 3 and 4, and any other n writes
        // to log.l.
        switch (n - 1) {
            // Each branch passes log to e4_2.k before reading its writer field.
            default: {final i3_2 log = ((e4_2)((z3_2)target).a).i; e4_2.k(log); writer = log.l; break;}
            // Cases 4 and 1 choose among three writers by flags: oftenSampled first, then a false
            // first_open, then the remaining writer. For example, n 2 with both flags false writes
            // to log.h.
            case 4:  if      (oftenSampled) {final i3_2 log = ((e4_2)((z3_2)target).a).i; e4_2.k(log);writer = log.j;}
                     else if (!first_open  ) {final i3_2 log = ((e4_2)((z3_2)target).a).i; e4_2.k(log);writer = log.k;}
                     else                    {final i3_2 log = ((e4_2)((z3_2)target).a).i; e4_2.k(log);writer = log.i;}
                     break;
            case 3:  {final i3_2 log = ((e4_2)((z3_2)target).a).i; e4_2.k(log); writer = log.n; break;}
            case 1:  if      (oftenSampled) {final i3_2 log = ((e4_2)((z3_2)target).a).i; e4_2.k(log);writer = log.g;}
                     else if (!first_open  ) {final i3_2 log = ((e4_2)((z3_2)target).a).i; e4_2.k(log);writer = log.h;}
                     else                    {final i3_2 log = ((e4_2)((z3_2)target).a).i; e4_2.k(log);writer = log.f;}
                     break;
            case 0:  {final i3_2 log = ((e4_2)((z3_2)target).a).i; e4_2.k(log); writer = log.m; break;}
        }
        // The argument count decides the writer call. Three items go after s, one or two items go
        // before it, and zero or more than three items log s alone.
        switch (list.size()) {
            default: writer. b(s                                                                                   )        ; break;
            case  3: writer. e(s, list.get(0), list.get(1), list.get(2))                                                      ; break;
            case  2: writer. d(    list.get(0),             list.get(1), s)                                                   ; break;
            case  1: writer. c(                 list.get( 0),                s)                                             ; break;
        }

    }
}
