/*
 * Exposes a Chip to accessibility services as virtual views. Id 0 stands for the chip body, and id
 * 1 stands for its close icon, which is listed only when the chip has a close icon and a
 * ChipContent built from the chip reports it visible. For the close icon the node gets a
 * description, its bounds, a click action and the chip's enabled state. Every other id gets an
 * empty description and empty bounds.
 */
package app.ui.chip;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.draralio.app.R;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import accessibility.NodeAction;
import accessibility.NodeInfo;
import touch.VirtualViewHelper;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    @Override
    public final void collectVirtualViews(ArrayList virtualViewIds) {
        boolean closeIconShown;
        Chip chip = this.chip;
        virtualViewIds.add(0);
        Rect rect = new Rect();
        if (chip.getCloseIcon() != null) {
            ChipContent content = new ChipContent(chip);
            if (content != null && content.closeIconVisible) {
                closeIconShown = true;
            } else {
                closeIconShown = false;
            }
            // The close-icon node is added only when the icon is visible.
            if (closeIconShown) {
                virtualViewIds.add(1);
            }
        }
    }

    @Override
    public final void populateVirtualView(int virtualViewId, NodeInfo node) {
        AccessibilityNodeInfo accessibilityNodeInfo = node.info;
        CharSequence charSequence = "";
        if (virtualViewId == 1) {
            Chip chip = this.chip;
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            // An explicit close-icon description wins. Otherwise the chip text, or "" when that
            // text is empty, is put into the formatted close-icon string, and the result is
            // trimmed.
            if (closeIconContentDescription != null) {
                accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
            } else {
                CharSequence text = chip.getText();
                Context context = chip.getContext();
                if (!TextUtils.isEmpty(text)) {
                    charSequence = text;
                }
                accessibilityNodeInfo.setContentDescription(context.getString(R.string.mtrl_chip_close_icon_content_description, charSequence).trim());
            }
            accessibilityNodeInfo.setBoundsInParent(new ChipContent(chip).closeIconBounds());
            node.addAction(NodeAction.CLICK);
            accessibilityNodeInfo.setEnabled(chip.isEnabled());
            return;
        }
        // Every id other than 1, including the body id 0, gets an empty description and zero-size
        // bounds.
        accessibilityNodeInfo.setContentDescription("");
        accessibilityNodeInfo.setBoundsInParent(new Rect());
    }
}
