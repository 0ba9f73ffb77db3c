/*
 * Delivers a date result to LoginActivity on whatever thread this runnable is posted to, passing
 * message to the TimeCallback.
 */
package app.listeners;

import com.dalmetec.LoginActivity;
import com.dalmetec.NetworkTimeFetcher;

public final class LoginCallbackRunnable implements Runnable {
    /**
     * Both switch branches do the same thing, so mode does not change the result.
     */
    public final int mode;
    public final String message;
    public final NetworkTimeFetcher.NetworkTimeListener callback;

    public LoginCallbackRunnable(NetworkTimeFetcher.NetworkTimeListener callback, String message, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        int i = this.mode;
        final String str = this.message;
        final NetworkTimeFetcher.NetworkTimeListener listener = this.callback;
        switch (i) {
            case 0:
                ((LoginActivity.TimeCallback) listener).handleDate(str);
                return;
            default:
                ((LoginActivity.TimeCallback) listener).handleDate(str);
                return;
        }
    }
}
