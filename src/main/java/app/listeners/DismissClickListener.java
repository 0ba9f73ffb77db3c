/*
 * Dialog button listener that closes its dialog whichever button was pressed.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface d, int w) { d.dismiss(); }
}
