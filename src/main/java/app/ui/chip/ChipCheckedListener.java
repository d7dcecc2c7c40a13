/*
 * Handles a chip's checked changes. When a CheckedStateListener is present, its relay group gets
 * a(chip) on check or e(chip, group.b) on uncheck, and d() runs when that call returns true. After
 * that, an extra checked-change listener, if present, receives the same event.
 */
package app.ui.chip;

import android.widget.CompoundButton;

import com.google.android.gms.internal.measurement.r3_2;
import com.google.android.material.chip.Chip;

import relay.CheckedGroupRelay;
import support.CheckedStateListener;

public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckedListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        CheckedStateListener stateListener = null;
        if (stateListener != null) {
            CheckedGroupRelay relay = (CheckedGroupRelay) stateListener;
            r3_2 group = (r3_2) relay.group;
            if (isChecked ? group.a(chip) : group.e(chip, group.b)) {
                ((r3_2) relay.group).d();
            }
        }
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = null;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
        }
    }
}
