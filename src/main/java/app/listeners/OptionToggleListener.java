/*
 * Runs after the maintenance password is accepted and applies a checkbox change that was waiting
 * on it. It records the change in the shared checkedState array, sets the checkbox to the
 * requested state while lockState[0] is raised, then tells the user to save. Index 0 and every
 * other index run the same steps and differ only in the toast text.
 */
package app.listeners;

import android.widget.CheckBox;
import android.widget.Toast;

import com.dalmetec.MainActivity;
import com.dalmetec.MaintenancePasswordDialog;

public final class OptionToggleListener implements MaintenancePasswordDialog.PasswordCallback {
    public final MainActivity activity;
    /**
     * Single-slot arrays shared with the caller, so writes made here are seen by the code that
     * built this callback.
     */
    public final boolean[] checkedState;
    public final boolean[] lockState;
    public final CheckBox checkBox;
    /**
     * The state the checkbox should take once the password is accepted.
     */
    public final boolean checked;

    public final int index;
    public OptionToggleListener(MainActivity activity, boolean[] checkedState, boolean[] lockState, CheckBox checkBox, boolean checked, int index) {
        this.index = index;
        this.activity = activity;
        this.checkedState = checkedState;
        this.lockState = lockState;
        this.checkBox = checkBox;
        this.checked = checked;
    }

    @Override
    public final void onPasswordEntered() {
        switch (this.index) {
            case 0: {
                // forces class initialization
                String[] names = MainActivity.languageNames;
                // Marks that an option changed, so the caller knows there is something to save.
                this.checkedState[0] = true;
                this.lockState[0] = true;
                // lockState[0] is true only during setChecked, so a check-change handler that
                // reads the same array can tell this update apart from a user tap.
                this.checkBox.setChecked(this.checked);
                this.lockState[0] = false;
                Toast.makeText(this.activity, "Option Internet modifi\u00e9e. Cliquez sur Enregistrer.", 1).show();
                break;
            }
            default: {
                // forces class initialization
                String[] names = MainActivity.languageNames;
                this.checkedState[0] = true;
                this.lockState[0] = true;
                this.checkBox.setChecked(this.checked);
                this.lockState[0] = false;
                Toast.makeText(this.activity, "Option table multi-caissier modifi\u00e9e. Cliquez sur Enregistrer.", 1).show();
                break;
            }
        }
    }
}
