/*
 * Builds alert dialogs whose window background is a shaped, surface-coloured drawable inset from
 * the window edges. The constructor resolves a themed context, reads four insets and a background
 * colour from the dialog style, and prepares the ShapedBackground, rounding every corner to the
 * theme's dialog corner radius on API 28 and later. create() wraps that background in an
 * InsetDrawable and gives the decor view a touch listener built from the same insets.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.draralio.app.R;
import com.google.android.material.dialog.InsetDialogOnTouchListener;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import app.handlers.DialogClickListener;

import dialog.BuiltDialog;
import dialog.DialogBuilder;

import shape.ShapedBackground;

import shapemodel.ShapeModelBuilder;

import themecheck.ThemeChecks;

public final class MaterialAlertDialogBuilder extends DialogBuilder {
    /**
     * Left, top, right and bottom insets in pixels, already mirrored for right-to-left layouts, so
     * create() can pass them straight to InsetDrawable and to the touch listener.
     */
    public final Rect backgroundInsets;
    public final ShapedBackground background;

    /**
     * Both super arguments come from the same materialAlertDialogTheme lookup: the wrapped
     * context, and the raw overlay resource id, which is 0 when the attribute is unset.
     */
    public MaterialAlertDialogBuilder(Context context) {
        super(themedContext(context), themeOverlay(context));
        Resources.Theme theme = this.params.context.getTheme();
        int styleAttr = R.attr.alertDialogStyle;
        int defStyleRes = R.style.MaterialAlertDialog_MaterialComponents;
        int[] defStyleAttr = R.styleable.MaterialAlertDialog;
        int[] emptyAttrs = new int[0];
        ThemeChecks.checkTheme(this.params.context, null, styleAttr, defStyleRes);
        ThemeChecks.checkStyledAttributes(this.params.context, null, defStyleAttr, styleAttr, defStyleRes, emptyAttrs);
        TypedArray materialAlertDialogTheme = this.params.context.obtainStyledAttributes(null, defStyleAttr, styleAttr, defStyleRes);
        // Each inset falls back to its dimension resource when the style leaves it unset; index 2
        // feeds insetStart, 3 insetTop, 1 insetEnd and 0 insetBottom.
        int insetStart = materialAlertDialogTheme.getDimensionPixelSize(2, this.params.context.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_start));
        int insetTop = materialAlertDialogTheme.getDimensionPixelSize(3, this.params.context.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_top));
        int insetEnd = materialAlertDialogTheme.getDimensionPixelSize(1, this.params.context.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_end));
        int insetBottom = materialAlertDialogTheme.getDimensionPixelSize(0, this.params.context.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_bottom));
        materialAlertDialogTheme.recycle();
        // Start and end insets swap places for right-to-left layouts.
        if (this.params.context.getResources().getConfiguration().getLayoutDirection() == 1) {
            this.backgroundInsets = new Rect(insetEnd, insetTop, insetStart, insetBottom);
        } else {
            this.backgroundInsets = new Rect(insetStart, insetTop, insetEnd, insetBottom);
        }
        // colorSurface is required, since resolveTypedValueOrThrow fails without it; a value that
        // points at a resource is loaded through ContextCompat, while an inline colour is read
        // from data.
        TypedValue surface = MaterialAttributes.resolveTypedValueOrThrow(this.params.context, R.attr.colorSurface, MaterialAlertDialogBuilder.class.getCanonicalName());
        int color;
        if (surface.resourceId != 0) {
            color = ContextCompat.getColor(this.params.context, surface.resourceId);
        } else {
            color = surface.data;
        }
        materialAlertDialogTheme = this.params.context.obtainStyledAttributes(null, defStyleAttr, styleAttr, defStyleRes);
        // Index 4 lets the dialog style override the background colour, and the surface colour is
        // used only as the fallback.
        int color2 = materialAlertDialogTheme.getColor(4, color);
        materialAlertDialogTheme.recycle();
        Context context2 = this.params.context;
        (this.background = new ShapedBackground(context2, null, styleAttr, defStyleRes)).setupWithContext(context2);
        this.background.setFillColor(ColorStateList.valueOf(color2));
        // android:dialogCornerRadius exists only from API 28, so older devices keep the
        // background's default shape.
        if (Build.VERSION.SDK_INT >= 28) {
            final TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(android.R.attr.dialogCornerRadius, typedValue, true);
            final float applyDimension = typedValue.getDimension(this.params.context.getResources().getDisplayMetrics());
            // The radius is applied only when it resolved to a dimension of zero or more. For
            // example, 28dp at density 2.0 gives 56px on all four corners.
            if (typedValue.type == TypedValue.TYPE_DIMENSION && applyDimension >= 0.0f) {
                final ShapeModelBuilder builder = this.background.drawableState.shapeModel.toBuilder();
                builder.topLeftCorner = new AbsoluteCornerSize(applyDimension);
                builder.topRightCorner = new AbsoluteCornerSize(applyDimension);
                builder.bottomRightCorner = new AbsoluteCornerSize(applyDimension);
                builder.bottomLeftCorner = new AbsoluteCornerSize(applyDimension);
                this.background.setShapeAppearanceModel(builder.build());
            }
        }
    }

    @Override
    public final BuiltDialog create() {
        // The elevation is copied from the decor view of the window the superclass created, so it
        // can only be read after super.create().
        BuiltDialog dialog = super.create();
        final Window window = dialog.getWindow();
        final View decorView = window.getDecorView();
        final ShapedBackground background = this.background;
        if (background != null) {
            background.setElevation(ViewCompat.getElevation(decorView));
        }
        final Rect backgroundInsets = this.backgroundInsets;
        // The InsetDrawable leaves transparent margins of the stored sizes around the shaped
        // background.
        window.setBackgroundDrawable(new InsetDrawable(background, backgroundInsets.left, backgroundInsets.top, backgroundInsets.right, backgroundInsets.bottom));
        // The touch listener gets the same dialog and insets as the drawable, so both use one
        // notion of the visible area.
        decorView.setOnTouchListener(new InsetDialogOnTouchListener(dialog, backgroundInsets));
        return dialog;
    }

    /**
     * Resolves the string resource at call time with getText, which keeps styled spans, and stores
     * it as the title in params.
     */
    public final void setTitle(final int resId) {
        final CharSequence text = this.params.context.getText(resId);
        this.params.title = text;
    }

    public final void setPositiveButton(final int resId, final DialogClickListener listener) {
        this.params.positiveText = this.params.context.getText(resId);
        this.params.positiveListener = listener;
    }

    public final void setNegativeButton(final int resId, final DialogInterface.OnClickListener listener) {
        this.params.negativeText = this.params.context.getText(resId);
        this.params.negativeListener = listener;
    }

    public final void setMessage(final String message) {
        this.params.message = message;
    }

    public final void setMessage(final int resId) {
        final CharSequence text = this.params.context.getText(resId);
        this.params.message = text;
    }

    /**
     * Wraps the context in the Material theme overlay for the alert dialog style. When
     * materialAlertDialogTheme names a theme, that theme is layered on top; otherwise the overlay
     * context is returned alone.
     */
    private static Context themedContext(final Context context) {
        final TypedValue value = MaterialAttributes.resolve(context, R.attr.materialAlertDialogTheme);
        int data;
        if (value == null) {
            data = 0;
        } else {
            data = value.data;
        }
        final Context overlayContext = MaterialThemeOverlay.wrap(context, null, R.attr.alertDialogStyle, R.style.MaterialAlertDialog_MaterialComponents);
        if (data != 0) {
            return new ContextThemeWrapper(overlayContext, data);
        }
        return overlayContext;
    }

    /**
     * Repeats the lookup done in themedContext because both are static helpers evaluated as
     * arguments before the super call; returns 0 when the attribute is missing.
     */
    private static int themeOverlay(final Context context) {
        final TypedValue value = MaterialAttributes.resolve(context, R.attr.materialAlertDialogTheme);
        int data;
        if (value == null) {
            data = 0;
        } else {
            data = value.data;
        }
        return data;
    }
}
