/*
 * Shows a modal prompt for the maintenance account password. The typed field, the caller's
 * callback and the activity go to a DialogActionListener attached to the confirm button.
 * Cancelling only closes the dialog; it never reaches the callback from here.
 */
package com.dalmetec;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.DialogActionListener;

public final class MaintenancePasswordDialog {
    public interface PasswordCallback {
        void onPasswordEntered();
    }

    public static void showPasswordDialog(AppCompatActivity activity, String title, PasswordCallback callback) {
        EditText input = new EditText(activity);
        input.setHint("Mot de passe usermaintenance");
        input.setSingleLine(true);
        // The number class with the password variation gives a digit keyboard and hides what is
        // typed.
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage("Saisir le mot de passe du compte usermaintenance.")
            .setView(input)
            .setPositiveButton("Valider", new DialogActionListener(
                input,
                callback,
                activity
            ))
            .setNegativeButton("Annuler", null)
            .show();
    }
}
