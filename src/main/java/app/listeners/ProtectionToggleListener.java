/*
 * Intercepts a change to a protected checkbox, puts the box back to its saved value, and asks for
 * the maintenance password before the change may take effect. Mode 0 guards the Internet option;
 * any other mode guards the table option.
 */
package app.listeners;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalmetec.MainActivity;
import com.dalmetec.MaintenancePasswordDialog;

public final class ProtectionToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final MainActivity activity;
    /**
     * These one-element arrays act as shared mutable flags, and the same arrays are handed to the
     * listener given to the password dialog.
     */
    public final boolean[] guard;
    public final boolean[] savedState;
    public final boolean[] lockedState;
    public final CheckBox checkBox;

    public ProtectionToggleListener(MainActivity activity, boolean[] guard, boolean[] savedState, boolean[] lockedState, CheckBox checkBox, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.guard = guard;
        this.savedState = savedState;
        this.lockedState = lockedState;
        this.checkBox = checkBox;
    }

    @Override
public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (this.mode) {
            case 0: {
                final MainActivity host = this.activity;

                final boolean[] guard = this.guard;
                if (!guard[0] && checked != this.savedState[0] && !this.lockedState[0]) {
                    // The guard stops the setChecked call below from re-entering this method and
                    // opening a second dialog; the requested value is passed to
                    // OptionToggleListener instead. When lockedState is true, the change is left
                    // as the user made it.
                    guard[0] = true;
                    this.checkBox.setChecked(this.savedState[0]);
                    guard[0] = false;
                    MaintenancePasswordDialog.showPasswordDialog(host, "Option Internet protégée", new OptionToggleListener(host, this.lockedState, this.guard, this.checkBox, checked, 0));
                }
                return;
            }
        }
        final MainActivity host = this.activity;

        final boolean[] guard = this.guard;
        if (!guard[0] && checked != this.savedState[0] && !this.lockedState[0]) {
            guard[0] = true;
            this.checkBox.setChecked(this.savedState[0]);
            guard[0] = false;
            MaintenancePasswordDialog.showPasswordDialog(host, "Option table protégée", new OptionToggleListener(host, this.lockedState, this.guard, this.checkBox, checked, 1));
        }
    }
}
