/*
 * Copies each checkbox toggle of a multi-choice dialog into the boolean array given at
 * construction, at the toggled item's index. The caller keeps a reference to that same array and
 * reads the selections from it afterwards; both modes behave identically.
 */
package app.listeners;

import android.content.DialogInterface;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    private final int mode; // 0 = PlanSalleActivity, 1 = VenteActivity
    private final boolean[] checked;

    public MultiChoiceListener(boolean[] checked, int mode) {
        this.checked = checked;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        switch (mode) {
            case 0:
                checked[which] = isChecked;
                break;
            default:
                checked[which] = isChecked;
                break;
        }
    }
}
