/*
 * Runs one printer job or one error report, chosen by kind, and uses three untyped slots whose
 * meaning depends on the kind. For kinds 1 and 2, first is the AppSettings, second is the payload
 * and third is a nullable PrintCallback. For kind 3 the slots are the receipt callback, the error
 * text and the ticket TextView. For every other kind they are the message callback, the printer
 * name and the error text. Each slot is cast inside its branch, so wrong types fail with a
 * ClassCastException when the job runs.
 */
package androidx.emoji2.text;

import android.widget.TextView;
import android.widget.Toast;

import com.dalmetec.ReceiptPrinter;
import com.dalmetec.VenteMessageCallback;
import com.dalmetec.VenteReceiptCallback;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.model.AppSettings;

/**
 * App code (not a library class). Kinds 1 and 2 run off the UI thread and send to the receipt
 * printer of the settings (its address and port) over TCP: kind 1 a raw text, kind 2 the
 * ESC/POS bytes of a ticket; then they report to the callback. Kinds 3 and 4 run on the UI thread
 * and show a print error: 3 for a sale receipt, 4 for a kitchen ticket.
 */
public final class PrintJobRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public PrintJobRunnable(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
            case 2: {
                AppSettings config = (AppSettings) first;
                ReceiptPrinter.PrintCallback callback = (ReceiptPrinter.PrintCallback) third;
                Socket socket = null;
                try {
                    // Kind 1 encodes the text as CP437 before sending. An unsupported charset or a
                    // bad cast is caught below and reported through onError, the same way as a
                    // network failure.
                    byte[] data = kind == 1 ? ((String) second).getBytes("CP437") : (byte[]) second;
                    socket = new Socket();
                    // The connect waits at most 5000 ms. A printer that is off or unreachable ends
                    // in the catch with a timeout or connection error.
                    socket.connect(new InetSocketAddress(config.printerIp, config.printerPort), 5000);
                    OutputStream out = socket.getOutputStream();
                    out.write(data);
                    out.flush();
                    // Closing a socket's output stream also closes the socket. The close in the
                    // finally block then has no further effect.
                    out.close();
                    if (callback != null) {
                        // The callback runs on the thread that runs this job, so a callback that
                        // touches views has to post back to the UI thread itself.
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        // getMessage() can be null, so onError may receive null instead of a
                        // description.
                        callback.onError(e.getMessage());
                    }
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return;
            }
            case 3: {
                // The sale is saved already; the ticket dialog stays open with the error below the
                // ticket text, and closes with its button.
                VenteReceiptCallback callback = (VenteReceiptCallback) first;
                String error = (String) second;
                TextView ticketView = (TextView) third;
                Toast.makeText(callback.activity, "Erreur impression: " + error, Toast.LENGTH_LONG).show();
                ticketView.append("\n\nErreur impression: " + error);
                return;
            }
            default: {
                VenteMessageCallback callback = (VenteMessageCallback) first;
                String printer = (String) second;
                String error = (String) third;
                // This branch runs for kind 4 and for any other value outside 1 to 3. The toast
                // includes the printer name passed in second, so the user sees which kitchen
                // printer failed.
                Toast.makeText(callback.activity, "Erreur cuisine " + printer + ": " + error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
