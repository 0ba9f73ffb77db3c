/*
 * Checks the tablet clock against a time fetched from the network, then sends the outcome to a
 * login listener on the main thread. A kind-0 instance does the fetch and comparison. If the check
 * fails, or the fetch throws, it posts a LoginCallbackRunnable carrying a French message. If the
 * check passes, it posts a new instance of this class with kind 1. That second instance runs the
 * default branch and continues with the activation check.
 */
package app.listeners;

import java.util.TimeZone;

public final class DateCheckRunnable implements Runnable {
    /**
     * Selects the branch: 0 fetches and compares the time, any other value only continues to the
     * activation check.
     */
    public final int kind;
    public final com.dalmetec.NetworkTimeFetcher.NetworkTimeListener captured0;

    public DateCheckRunnable(com.dalmetec.NetworkTimeFetcher.NetworkTimeListener listener, int type) { kind = type; captured0 = listener;}

    @Override
    public final void run() {
        switch (kind) {
            // Every result is posted through a Handler on the main looper, so the listener code
            // always runs on the UI thread, whatever thread this branch runs on.
            case 0: { com.dalmetec.NetworkTimeFetcher.NetworkTimeListener l = captured0;

                    android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
                    try {
                        long serverMillis = com.dalmetec.NetworkTimeFetcher.fetchInternetTime();
                        long tabletMillis = System.currentTimeMillis();

                        // Both instants are formatted as yyyyMMdd in UTC, so the day comparison
                        // does not depend on the device's time zone or locale.
                        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                        String serverDay = sdf.format(new java.util.Date(serverMillis));

                        java.text.SimpleDateFormat sdf2 =
                                new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
                        sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));

                        String tabletDay = sdf2.format(new java.util.Date(tabletMillis));

                        // Both the day and the gap must agree. For example, a server time of 23:50
                        // UTC and a tablet time of 00:20 UTC the next day differ by only 30
                        // minutes, yet the different day strings still reject the tablet.
                        long diff = Math.abs(tabletMillis - serverMillis);

                        // tablet clock must match the Internet date and be within 6 hours of it
                        if (!serverDay.equals(tabletDay) || diff > 21600000L) {
                            String message =
                                    "La date ou l'heure de cette tablette ne correspond pas à la date réelle Internet GMT.\n\n"
                                            + "Date Internet GMT : "
                                            + com.dalmetec.NetworkTimeFetcher.formatGmtDate(serverMillis)
                                            + "\n"
                                            + "Date tablette GMT : "
                                            + com.dalmetec.NetworkTimeFetcher.formatGmtDate(tabletMillis)
                                            + "\n\n"
                                            + "Veuillez activer la date/heure automatique Android puis relancer l'application.";

                            // The flag 0 marks a clock mismatch. The return stops the success
                            // continuation from also being posted.
                            main.post(new LoginCallbackRunnable(l, message, 0));
                            return;
                        }

                        // On success the same listener is wrapped again with kind 1, so the
                        // activation check runs from the main-thread queue.
                        main.post(new DateCheckRunnable(l, 1));
                    } catch (Exception ex) {
                        // Any exception from the fetch or the formatting ends up here with flag 1,
                        // which separates "could not verify" from a mismatch.
                        main.post(new LoginCallbackRunnable(
                                l,
                                "Impossible de vérifier la date réelle par Internet.\n\n"
                                        + "Pour protéger la période d'essai et l'activation, Internet est obligatoire au démarrage.\n\n"
                                        + "Veuillez vérifier le Wi-Fi / Internet, puis relancer l'application.",
                                1));
                    } } break;
            // This branch requires the captured listener to also be a LoginActivity.Callback;
            // otherwise the cast throws ClassCastException.
            default: { com.dalmetec.LoginActivity.Callback jc = (com.dalmetec.LoginActivity.Callback) captured0;

        jc.outer.checkActivation(); } break;
        }
    }
}
