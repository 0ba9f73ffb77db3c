/*
 * Renders an order into a CP437-encoded byte buffer: a header from the settings, the order
 * details, one block per item, the total, an optional message and a print timestamp. The bytes are
 * then queued through a PrintJobRunnable on AsyncTask's background executor. printRaw skips the
 * layout and queues plain text the same way. The column width comes from the configured paper
 * width, and the helper methods write size and reset sequences around emphasised lines. Outcomes
 * are reported through PrintCallback.
 */
package com.dalmetec;

import android.os.AsyncTask;

import app.model.AppSettings;
import app.model.OrderCode;
import app.model.Tariff;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ReceiptPrinter {

    /**
     * If building the buffer fails, onError runs at once on the calling thread and nothing is
     * queued. A null callback silences that failure. Later results come from the queued job, after
     * this method has returned.
     */
    public static void printTicket(AppSettings config, OrderCode ticket, List<Tariff> items, PrintCallback callback) {
        // Only a width of exactly 80 selects 48 columns. Any other value, 0 included, falls back
        // to 32.
        int largeur = config.ticketWidth == 80 ? 48 : 32;
        String devise = "";
        // The currency is trimmed. A null or blank value leaves the suffix empty, so totals print
        // without a unit.
        if (config.getCurrency() != null && !config.getCurrency().trim().isEmpty()) {
            devise = config.getCurrency().trim();
        }
        byte[] imprimable = new byte[0];
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {});
            out.write(new byte[] {});
            out.write(new byte[] {});
            out.write(new byte[] {});
            // Every text line is encoded in CP437. If that charset is unavailable, the exception
            // reaches the catch and becomes an onError call. A null restaurantName prints as
            // "null".
            out.write((config.restaurantName + "\n").getBytes("CP437"));
            out.write(new byte[] {});
            if (config.address != null && !config.address.isEmpty()) {
                out.write((config.address + "\n").getBytes("CP437"));
            }
            if (config.phone != null && !config.phone.isEmpty()) {
                out.write((config.phone + "\n").getBytes("CP437"));
            }
            out.write(new byte[] {});
            out.write((buildDashLine(largeur) + "\n").getBytes("CP437"));
            // The size sequence goes just before the ticket number and the reset just after, so
            // only that line is resized.
            writeTextSize(out, config);
            out.write(("Ticket N°: " + ticket.toOrderKey() + "\n").getBytes("CP437"));
            writeFormatReset(out);
            out.write(("Date: " + ticket.date + " " + ticket.time + "\n").getBytes("CP437"));
            out.write(("Caissier: " + (ticket.cashier != null ? ticket.cashier : "") + "\n").getBytes("CP437"));
            out.write(("Client: " + (ticket.client != null ? ticket.client : "") + "\n").getBytes("CP437"));
            out.write(("Paiement: " + ticket.paymentMode + "\n").getBytes("CP437"));
            String typeTicket;
            // Any orderType other than the two recognised values, null included, prints as SUR
            // PLACE.
            if ("LIVRAISON".equals(ticket.orderType)) {
                typeTicket = "LIVRAISON";
            } else if ("A_EMPORTER".equals(ticket.orderType)) {
                typeTicket = "A EMPORTER";
            } else {
                typeTicket = "SUR PLACE";
            }
            out.write(("Type: " + typeTicket + "\n").getBytes("CP437"));
            // Delivery tickets add three customer lines, and null fields print empty instead of
            // "null".
            if ("LIVRAISON".equals(ticket.orderType)) {
                out.write(("" + (ticket.customerName != null ? ticket.customerName : "") + "\n").getBytes("CP437"));
                out.write(("" + (ticket.customerPhone != null ? ticket.customerPhone : "") + "\n").getBytes("CP437"));
                out.write(("Adresse: " + (ticket.customerAddress != null ? ticket.customerAddress : "") + "\n").getBytes("CP437"));
            }
            out.write((buildDashLine(largeur) + "\n").getBytes("CP437"));
            out.write("Article              Qté  Prix  Total\n".getBytes("CP437"));
            out.write((buildDashLine(largeur) + "\n").getBytes("CP437"));
            for (Tariff plat : items) {
                String nom = plat.designation;
                // Names are cut to 18 characters. A null designation throws here, and the catch
                // turns that into onError.
                if (nom.length() > 18) {
                    nom = nom.substring(0, 18);
                }
                writeTextSize(out, config);
                out.write((nom + "\n").getBytes("CP437"));
                writeFormatReset(out);
                // A per-item note prints only when messages are enabled and the note is not blank.
                if (config.messagesEnabled && plat.note != null && !plat.note.trim().isEmpty()) {
                    out.write(("  Note: " + plat.note + "\n").getBytes("CP437"));
                }
                String ligne = String.format(
                    Locale.getDefault(),
                    "",
                    plat.quantity,
                    plat.unitPrice,
                    plat.total,
                    devise
                );
                writeFormatReset(out);
                StringBuilder alignee = new StringBuilder();
                // The line is right-aligned to the paper width: longer text is cut to largeur
                // characters and shorter text is padded on the left. Example: on 32 columns a
                // 20-character line gets 12 leading spaces.
                if (ligne.length() >= largeur) {
                    alignee.append(ligne.substring(0, largeur));
                } else {
                    StringBuilder liste = new StringBuilder();
                    for (int i = 0; i < largeur - ligne.length(); i++) {
                        liste.append(" ");
                    }
                    liste.append(ligne);
                    alignee.append(liste);
                }
                out.write((alignee + "\n").getBytes("CP437"));
            }
            out.write((buildDashLine(largeur) + "\n").getBytes("CP437"));
            out.write(new byte[] {});
            out.write(new byte[] {});
            writeTextSize(out, config);
            // The total uses the default locale, so the decimal separator follows the device. For
            // example, 12.5 prints as "12,50" under a French locale.
            out.write(String.format(Locale.getDefault(), "TOTAL: %.2f %s\n", ticket.total, devise).getBytes("CP437"));
            writeFormatReset(out);
            out.write(new byte[] {});
            out.write(new byte[] {});
            // The global message follows the same enabled-and-not-blank rule as item notes.
            if (config.messagesEnabled && ticket.globalMessage != null && !ticket.globalMessage.trim().isEmpty()) {
                out.write((buildDashLine(largeur) + "\n").getBytes("CP437"));
                out.write(("MESSAGE: " + ticket.globalMessage + "\n").getBytes("CP437"));
            }
            out.write((buildDashLine(largeur) + "\n").getBytes("CP437"));
            out.write(new byte[] {});
            // A null thank-you text is skipped, but an empty one still prints a blank line.
            if (config.thankYouMessage != null) {
                out.write((config.thankYouMessage + "\n").getBytes("CP437"));
            }
            // The timestamp is the device clock at build time, not the order's date and time.
            String printedAt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
            out.write((printedAt + "\n").getBytes("CP437"));
            out.write(new byte[] {});
            out.write(new byte[] {});
            out.write(new byte[] {});
            imprimable = out.toByteArray();
        } catch (Exception e) {
            if (callback != null) callback.onError(e.getMessage());
            return;
        }
        // Once queued, the job runs on AsyncTask's shared executor, so printTicket returns before
        // anything is printed.
        AsyncTask.execute(new androidx.emoji2.text.PrintJobRunnable(
            config,
            imprimable,
            callback,
            2
        ));
    }

    public static void writeFormatReset(ByteArrayOutputStream out) throws IOException {
        out.write(new byte[] {});
        out.write(new byte[] {});
    }

    public static void writeTextSize(ByteArrayOutputStream out, AppSettings config) throws IOException {
        // A null config counts as NORMAL and writes nothing. So does any size other than MOYEN or
        // GRANDE, null included.
        String taille = config == null ? "NORMAL" : config.getSize();
        if ("MOYEN".equals(taille)) {
            out.write(new byte[] {});
            out.write(new byte[] {});
        } else if ("GRANDE".equals(taille)) {
            out.write(new byte[] {});
            out.write(new byte[] {});
        }
    }

    /**
     * Returns largeur hyphens. Zero or a negative width gives an empty string.
     */
    public static String buildDashLine(int largeur) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < largeur; i++) {
            sb.append("-");
        }
        return sb.toString();
    }

    /**
     * The text is queued as given, with no width handling or encoding here. Any error is left to
     * the queued job.
     */
    public static void printRaw(AppSettings config, String text, PrintCallback callback) {
        AsyncTask.execute(new androidx.emoji2.text.PrintJobRunnable(
            config,
            text,
            callback,
            1
        ));
    }

    /**
     * The activity callbacks in this package post each result back to their activity's UI thread.
     */
    public interface PrintCallback {
        void onSuccess();

        void onError(String error);
    }
}
