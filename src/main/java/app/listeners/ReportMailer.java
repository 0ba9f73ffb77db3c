/*
 * Builds a sales report for the current day as a PDF of one or more pages and offers it to a mail
 * app through the share chooser. sendReport checks the database, the settings and the recipient
 * address. It then calls buildPdfReport and shareReportFile with a single yyyy-MM-dd string, which
 * serves as the query range, the file name and the subject. All drawing goes through a
 * PdfPageWriter, whose cursorY, canvas and current page are shared state, so items are placed top
 * to bottom and a page break happens before any item that would cross the bottom margin. The last
 * page must be finished before the document is written.
 */
package app.listeners;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.model.AppSettings;

import com.dalmetec.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class ReportMailer {

    /**
     * Page size in PostScript points, the unit PdfDocument uses; 595 by 842 is A4.
     */
    private static final int PDF_PAGE_WIDTH = 595;

    private static final int PDF_PAGE_HEIGHT = 842;

    /**
     * Left, top and bottom inset, which makes the usable bottom limit 842 - 34 = 808.
     */
    private static final int PDF_MARGIN = 34;

    private static final int PDF_LINE_HEIGHT = 15;

    private static final int PDF_SECTION_GAP = 8;

    public static void sendReport(MainActivity activity, DatabaseHelper db) {
        // A null database ends the call silently, without a toast.
        if (db == null) return;
        try {
            AppSettings cfg = db.getParametreTicket();
            if (cfg == null) {
                Toast.makeText(activity, "Paramètres introuvables", Toast.LENGTH_LONG).show();
                return;
            }

            String to = cfg.reportEmail == null ? "" : cfg.reportEmail.trim();
            if (to.isEmpty()) {
                Toast.makeText(activity, "Veuillez saisir l'email destinataire dans Paramètres", Toast.LENGTH_LONG).show();
                return;
            }

            // There is one date string per call, so every section covers the same single day, and
            // a second report on the same day overwrites the file of the same name.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            File pdf = buildPdfReport(activity, db, cfg, today);
            shareReportFile(activity, cfg, today, pdf);
        } catch (Exception ex) {
            Toast.makeText(activity, "Erreur envoi rapport: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public static File buildPdfReport(MainActivity activity, DatabaseHelper db, AppSettings cfg, String today) throws IOException {
        // Files go in the app-specific external Documents folder, under rapports_email, which is
        // created with its parents if absent.
        File outDir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "rapports_email");
        if (!outDir.exists()) outDir.mkdirs();

        File pdf = new File(outDir, "rapport_ventes_" + today + ".pdf");
        PdfDocument document = new PdfDocument();
        PdfPageWriter writer = new PdfPageWriter(document);

        double total = db.sumVentes(today, today, "TOUS");
        int tickets = db.countVentes(today, today, "TOUS");
        String currency = cfg.getCurrency();

        // Title line: larger bold text with its own page-break threshold
        if (writer.cursorY + 32 > PDF_PAGE_HEIGHT - PDF_MARGIN) {
            writer.startNewPage();
        }
        // The paint is shared with the writer, so the bold 16-point title style must be set back
        // to regular 11 point before writeLine is used.
        Paint paint = writer.paint;
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(16f);
        writer.canvas.drawText("RAPPORT JOURNALIER DES VENTES", PDF_MARGIN, writer.cursorY, paint);
        // The title advances 26 points instead of the usual 15 because of its larger text size.
        writer.cursorY += 26;
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(11f);
        writer.writeLine("Nom de point de vente : " + (cfg.restaurantName == null ? "" : cfg.restaurantName));
        writer.writeLine("Detail des ventes : date " + today);
        writer.writeLine("Total : " + String.format(Locale.getDefault(), "", total) + " " + currency
                + "        Nb de ticket : " + tickets);
        writer.cursorY += PDF_SECTION_GAP;
        writer.drawRule();

        writer.writeHeading("PAR MODE DE PAIEMENT");
        ArrayList<String[]> payments = db.getModePaiementTotaux(today, today, "TOUS");
        if (payments.isEmpty()) {
            writer.writeLine("Aucune vente");
        } else {
            for (String[] pm : payments) {
                String mode = pm[0] == null ? "" : pm[0];
                String amount = pm[1] == null ? "" : pm[1];
                writer.writeLine(mode + " : " + amount + " " + currency);
            }
        }
        writer.cursorY += PDF_SECTION_GAP;
        writer.drawRule();

        writer.writeHeading("PAR CAISSIER");
        ArrayList<String[]> cashierRows = new ArrayList<>();
        // Cancelled sales (annule non-zero) are excluded, and cashiers are listed by revenue,
        // highest first. A null or blank cashier name is shown as "Non défini".
        Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT IFNULL(caissier, ''), SUM(total), COUNT(*) FROM vente WHERE IFNULL(annule,0)=0 AND date_vente BETWEEN ? AND ? GROUP BY caissier ORDER BY SUM(total) DESC",
                new String[]{today, today});
        if (cursor.moveToFirst()) {
            do {
                String caissier = cursor.getString(0);
                if (caissier == null || caissier.trim().isEmpty()) caissier = "Non défini";
                cashierRows.add(new String[]{
                        caissier,
                        String.format(Locale.getDefault(), "", cursor.getDouble(1)),
                        String.valueOf(cursor.getInt(2))
                });
            } while (cursor.moveToNext());
        }
        // Each cursor is closed right after its rows are copied out, before any drawing.
        cursor.close();
        if (cashierRows.isEmpty()) {
            writer.writeLine("Aucune vente");
        } else {
            for (String[] row : cashierRows) {
                String name = row[0] == null ? "" : row[0];
                String amount = row[1] == null ? "" : row[1];
                String count = row[2] == null ? "" : row[2];
                writer.writeLine("Nom caissier : " + name
                        + "        Total caissier : " + amount + " " + currency
                        + "        Tickets : " + count);
            }
        }
        writer.cursorY += PDF_SECTION_GAP;
        writer.drawRule();

        writer.writeHeading("PRODUITS VENDUS");
        // Columns are aligned by character count: 12 for quantity, 40 for product name, then the
        // total.
        writer.writeLine(padColumn(12, "") + padColumn(40, "Produit") + "Total");
        writer.drawRule();
        ArrayList<String[]> topProducts = new ArrayList<>();
        Cursor topCursor = db.getReadableDatabase().rawQuery(
                "SELECT vd.designation, SUM(vd.qte) as total_qte, SUM(vd.total_ligne) as total_ca " +
                "FROM vente_detail vd INNER JOIN vente v ON vd.id_vente = v.id_vente " +
                "WHERE IFNULL(v.annule,0)=0 AND v.date_vente BETWEEN ? AND ? GROUP BY vd.designation ORDER BY total_ca DESC LIMIT ?",
                new String[]{today, today, String.valueOf(500)});
        if (topCursor.moveToFirst()) {
            do {
                topProducts.add(new String[]{
                        topCursor.getString(0),
                        String.format(Locale.getDefault(), "", topCursor.getDouble(1)),
                        String.format(Locale.getDefault(), "", topCursor.getDouble(2))
                });
            } while (topCursor.moveToNext());
        }
        topCursor.close();
        if (topProducts.isEmpty()) {
            writer.writeLine("Aucun produit vendu");
        } else {
            for (String[] pr : topProducts) {
                String qty = pr[1] == null ? "" : pr[1];
                String nom = pr[0] == null ? "" : pr[0];
                // Names are cut to 36 characters, so padColumn(40) always leaves at least four
                // spaces before the total.
                if (nom.length() > 36) nom = nom.substring(0, 36);
                String lineTotal = pr[2] == null ? "" : pr[2];
                writer.writeLine(padColumn(12, qty) + padColumn(40, nom) + lineTotal + " " + currency);
            }
        }
        writer.cursorY += PDF_SECTION_GAP;
        writer.drawRule();
        writer.writeLine("PDF généré automatiquement par SuperCaisse");
        // startNewPage only finishes the previous page, so the last open page is finished here,
        // because PdfDocument will not write while a page is open.
        PdfDocument.Page page = writer.currentPage;
        if (page != null) {
            writer.document.finishPage(page);
            writer.currentPage = null;
        }
        try (FileOutputStream fos = new FileOutputStream(pdf)) {
            document.writeTo(fos);
        }
        document.close();
        return pdf;
    }

    public static void shareReportFile(MainActivity activity, AppSettings cfg, String today, File pdf) {
        // The authority must match a FileProvider declared for this package with the
        // ".fileprovider" suffix, or getUriForFile throws.
        String authority = activity.getPackageName() + ".fileprovider";
        Uri uri = FileProvider.getUriForFile(activity, authority, pdf);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{cfg.reportEmail == null ? "" : cfg.reportEmail.trim()});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Rapport ventes " + today + " - " + (cfg.restaurantName != null ? cfg.restaurantName : ""));
        intent.putExtra(Intent.EXTRA_TEXT, "Bonjour,\n\nVeuillez trouver ci-joint le rapport des ventes du " + today + ".\n\nSuperCaisse");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the chosen app open the content URI without holding storage
        // permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Envoyer rapport PDF"));
    }

    /** Pads the value with spaces to the given width, or cuts it to width - 1 followed by a space. */
    public static String padColumn(int width, String value) {
        // Width must be at least 1, because width 0 sends even an empty value to substring(0, -1),
        // which throws. For width 12, "2.00" gets 8 trailing spaces, while a 15-character value
        // keeps its first 11 characters plus one space.
        String safe = value == null ? "" : value;
        if (safe.length() >= width) return safe.substring(0, width - 1) + " ";
        StringBuilder sb = new StringBuilder(safe);
        while (sb.length() < width) sb.append(' ');
        return sb.toString();
    }

    /**
     * Draws text and rules on a PdfDocument one page at a time. cursorY holds the baseline of the
     * next item, and a new page is opened whenever the next item would pass 808.
     */
    public static final class PdfPageWriter {
        public final PdfDocument document;
        public final Paint paint;
        public PdfDocument.Page currentPage;
        public Canvas canvas;
        /**
         * drawText treats y as the text baseline, so the first line of each page sits on the top
         * margin.
         */
        public int cursorY = PDF_MARGIN;
        public int pageNumber = 0;

        public PdfPageWriter(PdfDocument document) {
            this.document = document;
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setColor(android.graphics.Color.BLACK);
            this.paint.setTextSize(11f);
            // The constructor opens page 1 at once, so canvas is never null after construction.
            startNewPage();
        }

        public void writeHeading(String text) {
            // Headings need 24 points of room and advance 18. They then restore the regular
            // 11-point style that the other methods assume.
            if (cursorY + 24 > PDF_PAGE_HEIGHT - PDF_MARGIN) {
                startNewPage();
            }
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(12f);
            canvas.drawText(text, PDF_MARGIN, cursorY, paint);
            cursorY += PDF_LINE_HEIGHT + 3;
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(11f);
        }

        public void writeLine(String text) {
            // A new page starts when cursorY exceeds 790. Starting from 34 in steps of 15, that
            // allows 51 lines per page, and the 52nd line opens page 2.
            if (cursorY + PDF_LINE_HEIGHT + 3 > PDF_PAGE_HEIGHT - PDF_MARGIN) {
                startNewPage();
            }
            canvas.drawText(text == null ? "" : text, PDF_MARGIN, cursorY, paint);
            cursorY += PDF_LINE_HEIGHT;
        }

        public void drawRule() {
            if (cursorY + PDF_LINE_HEIGHT + 3 > PDF_PAGE_HEIGHT - PDF_MARGIN) {
                startNewPage();
            }
            canvas.drawLine(PDF_MARGIN, cursorY, PDF_PAGE_WIDTH - PDF_MARGIN, cursorY, paint);
            // A rule advances 14 points, leaving space below the line before the next text
            // baseline.
            cursorY += PDF_SECTION_GAP + 6;
        }

        public void startNewPage() {
            if (currentPage != null) {
                // Only a page that is still open is finished; page numbers start at 1 and go up by
                // one for each page.
                document.finishPage(currentPage);
            }
            pageNumber++;
            PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(PDF_PAGE_WIDTH, PDF_PAGE_HEIGHT, pageNumber).create();
            currentPage = document.startPage(info);
            canvas = currentPage.getCanvas();
            cursorY = PDF_MARGIN;
        }
    }
}
