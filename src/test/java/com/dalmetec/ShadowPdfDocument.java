// Robolectric stand-in for the platform's native PDF writer (PdfDocument has no native part under Robolectric):
// pages are recording canvases, and writeTo writes a plain PDF holding the text drawn on each page.
package com.dalmetec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<PdfDocument.Page> pages = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws ReflectiveOperationException {
        // The Page constructor is not public, hence the reflection. The plain Canvas it receives
        // has a Robolectric shadow that records drawText calls, and writeTo reads them back.
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        pages.add(page.newInstance(new Canvas(), info));
        return pages.get(pages.size() - 1);
    }

    /**
     * Pages are already kept by startPage, so finishing one needs no work.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // Objects 1 and 2 are the catalog and the page tree, then a page and its content per page, then the font.
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (PdfDocument.Page page : pages) {
            // The height is needed to flip y, because Android measures y down from the top and PDF
            // measures it up from the bottom. A line at y=40 on an 842-high page lands at 802.
            int height = page.getInfo().getPageHeight();
            StringBuilder text = new StringBuilder("BT /F1 11 Tf\n");
            ShadowCanvas canvas = Shadows.shadowOf(page.getCanvas());
            for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                ShadowCanvas.TextHistoryEvent line = canvas.getDrawnTextEvent(i);
                // Backslashes are escaped first so that the ones added before parentheses are not
                // doubled: "a(b)" becomes "a\(b\)".
                text.append(String.format(Locale.ROOT, "1 0 0 1 %.1f %.1f Tm (%s) Tj\n", line.x, height - line.y,
                        line.text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")));
            }
            text.append("ET");
            // Before the catalog and the page tree are inserted, page k (counting from 0) sits at
            // list index 2k, so its object is number 3+2k and its content is 4+2k. With n pages,
            // the font follows all 2n page objects as object 3+2n.
            kids.append(3 + objects.size()).append(" 0 R ");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.getInfo().getPageWidth() + " " + height
                    + "] /Resources << /Font << /F1 " + (3 + 2 * pages.size()) + " 0 R >> >> /Contents "
                    + (4 + objects.size()) + " 0 R >>");
            // Length counts chars, which equals bytes because the output is written as ISO-8859-1.
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        objects.add(0, "<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write("%PDF-1.4\n".getBytes(ISO_8859_1));
        // Entry 0 is the free-list head. Every other entry records the byte offset of its object,
        // taken from pdf.size() just before that object is written.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.size()));
            pdf.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(ISO_8859_1));
        }
        // startxref is pdf.size() at this point, which is the offset of the xref table because the
        // table is written next.
        xref.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(pdf.size()).append("\n%%EOF\n");
        pdf.write(xref.toString().getBytes(ISO_8859_1));
        pdf.writeTo(out);
    }
}
