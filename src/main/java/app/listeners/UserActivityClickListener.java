/*
 * Routes two UserActivity buttons through one listener: kind 0 opens the user dialog with null,
 * and any other kind closes the activity.
 */
package app.listeners;

import android.view.View;

import com.dalmetec.UserActivity;

public final class UserActivityClickListener implements View.OnClickListener {
    public final int kind; public final UserActivity activity;
    public UserActivityClickListener(UserActivity activity, int kind) { this.kind = kind; this.activity = activity; }
    @Override
    public final void onClick(View view) { int kind = this.kind; UserActivity activity = this.activity; switch (kind) {
            case 0: {
                activity.showUserDialog(null);
                return;
            }
            default: {
                activity.finish();
                return;
            }
        }
    }
}
