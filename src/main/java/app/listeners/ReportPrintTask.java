/*
 * Sends a sales report to a network receipt printer when run as a Runnable. It connects a TCP
 * socket to the configured IP and port, builds the whole ticket in a byte buffer encoded as CP437,
 * and writes it in one piece. It then tells the callback whether the send worked, and closes the
 * socket in every case.
 */
package app.listeners;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.model.AppSettings;

import com.dalmetec.RapportAltPrintCallback;
import com.dalmetec.ReceiptPrinter;

public final class ReportPrintTask implements Runnable {
    public final AppSettings printer;
    public final String periodStart;
    public final String periodEnd;
    public final String cashier;
    public final int ticketCount;
    public final double totalAmount;
    public final List items;
    public final ReceiptPrinter.PrintCallback callback;
    @Override
    public final void run() {
        Socket socket = null;
        try {
            socket = new Socket();
            // Connecting waits at most 5000 ms, and a timeout or refused connection goes to the
            // catch block and reaches onError.
            socket.connect(new InetSocketAddress(printer.printerIp, printer.printerPort), 5000);
            OutputStream out = socket.getOutputStream();
            // 80 mm paper holds 48 characters per line, narrower paper 32
            int w = (printer.ticketWidth == 80) ? 48 : 32;
            // Building the ticket in memory first means nothing reaches the printer if formatting
            // fails partway.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(new byte[]{});
            baos.write(new byte[]{});
            baos.write(new byte[]{});
            // Characters that CP437 cannot represent are replaced by the charset's substitute byte
            // when encoded.
            baos.write("RAPPORT DES VENTES\n".getBytes("CP437"));
            baos.write(new byte[]{});
            baos.write(new byte[]{});
            // The name line is skipped only when the name is null, so an empty name still prints a
            // blank line.
            if (printer.restaurantName != null) {
                baos.write(new byte[]{});
                baos.write((printer.restaurantName + "\n").getBytes("CP437"));
                baos.write(new byte[]{});
            }
            baos.write((ReceiptPrinter.buildDashLine(w) + "\n").getBytes("CP437"));
            baos.write(("Periode: " + periodStart + "" + periodEnd + "\n").getBytes("CP437"));
            baos.write(("Caissier: " + cashier + "\n").getBytes("CP437"));
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            baos.write(("Date: " + fmt.format(new Date()) + "\n").getBytes("CP437"));
            baos.write((ReceiptPrinter.buildDashLine(w) + "\n").getBytes("CP437"));
            baos.write(new byte[]{});
            baos.write(("Tickets: " + ticketCount + "\n").getBytes("CP437"));
            // A null or blank currency symbol prints as nothing after the total.
            String sym = (printer.getCurrency() != null && !printer.getCurrency().trim().isEmpty())
                    ? printer.getCurrency() : "";
            // %.2f follows the device locale, so 1234.5 prints as 1234.50, or as 1234,50 under a
            // French locale.
            baos.write((String.format(Locale.getDefault(), "Total: %.2f %s\n", totalAmount, sym)).getBytes("CP437"));
            baos.write(new byte[]{});
            baos.write((ReceiptPrinter.buildDashLine(w) + "\n").getBytes("CP437"));
            baos.write("PRODUITS VENDUS\n".getBytes("CP437"));
            baos.write((ReceiptPrinter.buildDashLine(w) + "\n").getBytes("CP437"));
            if (items != null) {
                // Each item must be a String[] with at least three entries. A wrong type, a short
                // array or a null name throws, and the error is reported through onError.
                for (String[] row : (List<String[]>) items) {
                    // Names longer than 18 characters keep their first 18.
                    String des = row[0].length() > 18 ? row[0].substring(0, 18) : row[0];
                    baos.write((String.format(Locale.getDefault(), "", des, row[1], row[2] + " " + sym)).getBytes("CP437"));
                }
            }
            baos.write((ReceiptPrinter.buildDashLine(w) + "\n").getBytes("CP437"));
            baos.write(new byte[]{});
            if (printer.thankYouMessage != null) {
                baos.write((printer.thankYouMessage + "\n").getBytes("CP437"));
            }
            baos.write(new byte[]{});
            baos.write(new byte[]{});
            baos.write(new byte[]{});
            out.write(baos.toByteArray());
            out.flush();
            out.close();
            // Success is reported only after the bytes have been flushed.
            if (callback != null) callback.onSuccess();
        } catch (Exception e) {
            // getMessage can return null, so the callback may receive null.
            if (callback != null) callback.onError(e.getMessage());
        } finally {
            // Errors from closing are ignored, so they cannot replace the result already reported.
            if (socket != null) try { socket.close(); } catch (Exception ignored) {}
        }
    }
    /**
     * The RapportAltPrintCallback is stored as a ReceiptPrinter.PrintCallback, and items is stored
     * as the list that was passed in.
     */
    public ReportPrintTask(AppSettings printer,String periodStart,String periodEnd,String cashier,int ticketCount,double totalAmount,ArrayList items,RapportAltPrintCallback callback) {
        this.printer = printer;this.periodStart = periodStart;this.periodEnd = periodEnd;this.cashier = cashier;this.ticketCount = ticketCount;this.totalAmount = totalAmount;this.items = items;this.callback = callback;
    }
}
