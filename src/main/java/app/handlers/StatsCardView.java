/*
 * Shows approved, pending and rejected counts as tiles, a total, a proportional bar, an optional
 * legend and an approval rate. The constructor colours tiles and bar segments once and clips the
 * bar to a pill outline. bind() fills everything from a Dto.Stats, while showLoading() and
 * showError() put dashes in every value and zero the bar weights.
 */
package app.handlers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;

import androidx.core.content.ContextCompat;

import app.db.ThemeUtils;

import com.google.android.material.color.MaterialColors;

import java.text.NumberFormat;

public final class StatsCardView {
    /**
     * Read only by bind(); when false the legend text is left as it was, while showLoading()
     * always empties it.
     */
    public boolean showLegend;
    /**
     * Default-locale integer format; for example, 12345 becomes 12,345 in US English.
     */
    public final NumberFormat formatter = NumberFormat.getIntegerInstance();
    public final View root;

    public StatsCardView(View view) {
        root = view;
        Context context = view.getContext();
        setTile(R.id.stat_approved, R.string.stats_approved, R.drawable.ic_check_circle, ContextCompat.getColor(context, R.color.status_approvedContainer), ContextCompat.getColor(context, R.color.status_onApprovedContainer));
        setTile(R.id.stat_pending, R.string.stats_pending, R.drawable.ic_hourglass, ContextCompat.getColor(context, R.color.status_pendingContainer), ContextCompat.getColor(context, R.color.status_onPendingContainer));
        // Unlike the other two tiles, rejected takes theme error colours, which fall back to 0
        // when the attribute is unresolved.
        setTile(R.id.stat_rejected, R.string.stats_rejected, R.drawable.ic_error, MaterialColors.getColor(context, R.attr.colorErrorContainer, 0), MaterialColors.getColor(context, R.attr.colorOnErrorContainer, 0));
        view.findViewById(R.id.stat_bar_approved).setBackgroundColor(ContextCompat.getColor(context, R.color.stat_bar_approved));
        view.findViewById(R.id.stat_bar_pending).setBackgroundColor(ContextCompat.getColor(context, R.color.stat_bar_pending));
        view.findViewById(R.id.stat_bar_rejected).setBackgroundColor(MaterialColors.getColor(context, R.attr.colorError, 0));
        View bar = view.findViewById(R.id.stat_bar);
        // Kind 0 rounds the bar's corners with a radius of half its height, and clipping keeps the
        // segments inside that pill.
        bar.setOutlineProvider(new ChipOutlineProvider(0, this));
        bar.setClipToOutline(true);
    }

    /**
     * Appends a coloured bullet, a no-break space and the label, with three spaces before every
     * item except the first.
     */
    public static void appendLegendItem(SpannableStringBuilder builder, int color, String label) {
        if (builder.length() > 0) {
            builder.append("   ");
        }
        int start = builder.length();
        builder.append("\u25cf\u00a0");
        // Only the bullet takes the legend color.
        builder.setSpan(new ForegroundColorSpan(color), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Spaces in the label become no-break spaces, so lines can wrap only at the separators
        // between items.
        builder.append(label.replace(' ', '\u00a0'));
    }

    public final void setBarWeights(int approved, int pending, int rejected) {
        setBarWeight(R.id.stat_bar_approved, approved);
        setBarWeight(R.id.stat_bar_pending, pending);
        setBarWeight(R.id.stat_bar_rejected, rejected);
        LinearLayout bar = (LinearLayout) this.root.findViewById(R.id.stat_bar);
        // Segments share the bar by weight; for example, 3, 1 and 0 give a sum of 4, and approved
        // takes three quarters. The sum is at least 1 even when all weights are zero.
        bar.setWeightSum(Math.max(1, approved + pending + rejected));
        bar.requestLayout();
    }

    public final void bind(Dto.Stats stats) {
        View view = this.root;
        Context context = view.getContext();
        view.setAlpha(1.0f);
        // A null Stats shows zeros, and negative counts are clamped to 0.
        int approved = stats == null ? 0 : Math.max(0, stats.approved);
        int pending = stats == null ? 0 : Math.max(0, stats.pending);
        int rejected = stats == null ? 0 : Math.max(0, stats.rejected);
        int total = 0;
        if (stats != null) {
            // The total is never below the tile sum: a reported 10 with tiles summing to 12 shows
            // 12, while a reported 20 shows 20.
            total = Math.max(stats.total, approved + pending + rejected);
        }
        setTileValue(this.formatter.format(approved), R.id.stat_approved);
        setTileValue(this.formatter.format(pending), R.id.stat_pending);
        setTileValue(this.formatter.format(rejected), R.id.stat_rejected);
        setValueText(this.formatter.format(total), R.id.stat_total);
        setBarWeights(approved, pending, rejected);
        if (this.showLegend) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            appendLegendItem(spannableStringBuilder, ContextCompat.getColor(context, R.color.stat_bar_approved), context.getString(R.string.stats_legend_approved, this.formatter.format(approved)));
            appendLegendItem(spannableStringBuilder, ContextCompat.getColor(context, R.color.stat_bar_pending), context.getString(R.string.stats_legend_pending, this.formatter.format(pending)));
            appendLegendItem(spannableStringBuilder, MaterialColors.getColor(context, R.attr.colorError, 0), context.getString(R.string.stats_legend_rejected, this.formatter.format(rejected)));
            ((TextView) this.root.findViewById(R.id.stat_legend)).setText(spannableStringBuilder);
        }
        TextView rateNote = (TextView) this.root.findViewById(R.id.stat_rate_note);
        int reviewed = rejected + approved;
        // No items at all and items that are all pending get different notes, though both show a
        // dash for the rate.
        if (total == 0) {
            setValueText("\u2014", R.id.stat_rate);
            rateNote.setText(R.string.stats_none_yet);
        } else if (reviewed == 0) {
            setValueText("\u2014", R.id.stat_rate);
            rateNote.setText(R.string.stats_approval_none);
        } else {
            // Rounded percentage of reviewed items; for example, 7 approved and 2 rejected gives
            // 700 / 9 = 77.8, shown as 78.
            setValueText(context.getString(R.string.stats_approval_rate_value, Integer.valueOf(Math.round(approved * 100.0F / reviewed))), R.id.stat_rate);
            rateNote.setText(context.getString(R.string.stats_reviewed_of, this.formatter.format(reviewed)));
        }
    }

    public final void showError(ApiException apiException) {
        // Reuses the loading dashes and zero bar weights, then replaces the note with the error's
        // message, or with the generic error string when the exception is null.
        showLoading();
        View view = this.root;
        ((TextView) view.findViewById(R.id.stat_rate_note)).setText(apiException != null ? apiException.getUserMessage() : view.getContext().getString(R.string.error_generic));
        // Restores full opacity so the error is not shown dimmed.
        view.setAlpha(1.0f);
    }

    public final void showLoading() {
        for (int id : new int[]{R.id.stat_approved, R.id.stat_pending, R.id.stat_rejected}) {
            setTileValue("\u2014", id);
        }
        setValueText("\u2014", R.id.stat_total);
        setValueText("\u2014", R.id.stat_rate);
        ((TextView) this.root.findViewById(R.id.stat_rate_note)).setText(R.string.stats_loading);
        ((TextView) this.root.findViewById(R.id.stat_legend)).setText("");
        setBarWeights(0, 0, 0);
        this.root.setAlpha(0.6f);
    }

    public final void setValueText(String text, int id) {
        ((TextView) this.root.findViewById(id)).setText(text);
    }

    /**
     * label and icon are resource ids; background tints the tile itself, and foreground tints its
     * label, icon and value text.
     */
    public final void setTile(int id, int label, int icon, int background, int foreground) {
        View tile = this.root.findViewById(id);
        tile.setBackgroundTintList(ColorStateList.valueOf(background));
        TextView labelView = (TextView) tile.findViewById(R.id.tile_label);
        labelView.setText(label);
        labelView.setTextColor(foreground);
        ImageView imageView = (ImageView) tile.findViewById(R.id.tile_icon);
        imageView.setImageResource(icon);
        imageView.setImageTintList(ColorStateList.valueOf(foreground));
        ((TextView) tile.findViewById(R.id.tile_value)).setTextColor(foreground);
    }

    /**
     * id names a tile container and the value view is found inside it, so each tile layout needs a
     * tile_value child.
     */
    public final void setTileValue(String text, int id) {
        ((TextView) this.root.findViewById(id).findViewById(R.id.tile_value)).setText(text);
    }

    /**
     * The segment's layout params must be LinearLayout params, and setting them back applies the
     * new weight.
     */
    public final void setBarWeight(int id, int weight) {
        View segment = this.root.findViewById(id);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) segment.getLayoutParams();
        layoutParams.weight = weight;
        segment.setLayoutParams(layoutParams);
    }
}
