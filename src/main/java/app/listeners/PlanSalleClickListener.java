/*
 * Handles button clicks on the table plan screen. For adding a table, it builds a dialog whose
 * name field and size labels are handed to DialogActionListener, which runs when Ajouter is
 * pressed.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.dalmetec.PlanSalleActivity;

/**
 * Click listener for PlanSalleActivity: mode 0 closes the screen, mode 1 opens the
 * add-table dialog, any other mode renders the tables again.
 */
public final class PlanSalleClickListener implements View.OnClickListener {

    private final int mode;
    private final PlanSalleActivity activity;

    public PlanSalleClickListener(PlanSalleActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: // back
                activity.finish();
                break;
            case 1: // add table
                {
                    final EditText input = new EditText(activity);
                    input.setHint("Nom table : Table 1");
                    // The labels array also goes to DialogActionListener; preselected index 1
                    // makes MOYENNE the default size.
                    final String[] sizes = {"PETITE", "MOYENNE", "GRANDE"};
                    // The single-choice list has no listener of its own, so a tap only moves the
                    // selection inside the dialog; Annuler closes the dialog without adding
                    // anything.
                    new AlertDialog.Builder(activity)
                            .setTitle("Ajouter table")
                            .setView(input)
                            .setSingleChoiceItems(sizes, 1, null)
                            .setPositiveButton("Ajouter", new DialogActionListener(activity, input, sizes))
                            .setNegativeButton("Annuler", null)
                            .show();
                }
                break;
            default:
                activity.renderTables();
                break;
        }
    }
}
