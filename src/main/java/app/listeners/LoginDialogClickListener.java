/*
 * Runs one of two actions when a dialog button is pressed, chosen by the mode fixed at
 * construction. Mode 0 closes the activity's task. Every other mode imports a backup and, only
 * when that succeeds, reopens the database and rebuilds the views.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalmetec.LoginActivity;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final LoginActivity activity;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int _mode = this.mode;
        LoginActivity outer = this.activity;
        switch (_mode) {

            case 0: {

                    int constVAL = outer.defaultIndex;
                    try { outer.finishAffinity(); } catch (Exception e) { outer.finish(); }


            break; }




            default:{

                    if (BackupUtils.importBackup(outer, outer.database)) {
                        outer.database = new DatabaseHelper(outer);
                        outer.initViews();
                    }


            break; }



        }
    }
    public LoginDialogClickListener(LoginActivity activity,int mode) {
        this.mode = mode;this.activity = activity;
    }
}
