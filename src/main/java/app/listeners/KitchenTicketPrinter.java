/*
 * Builds a kitchen preparation ticket for one order and sends it as raw bytes over a TCP socket to
 * the given host and port. run connects, writes the bytes returned by buildTicketText in one go,
 * and reports the outcome through the optional callback. buildTicketText lays out the order
 * header, its lines and the optional notes from the print settings, encoding all text as CP437.
 * Failures from connecting, building or writing all end in the callback's error path.
 */
package app.listeners;

import app.model.OrderCode;
import app.model.AppSettings;
import app.model.Tariff;

import com.dalmetec.ReceiptPrinter;
import com.dalmetec.VenteMessageCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class KitchenTicketPrinter implements Runnable {

    public final String host;
    public final int port;
    public final AppSettings printerConfig;
    public final OrderCode order;
    /**
     * Raw list: each element is cast to Tariff while the ticket is built, and any other type
     * raises ClassCastException, which run reports as an error.
     */
    public final List orderLines;
    public final ReceiptPrinter.PrintCallback callback;

    public KitchenTicketPrinter(String host, int port, AppSettings printerConfig, OrderCode order, List orderLines, VenteMessageCallback callback) {
        this.host = host;
        this.port = port;
        this.printerConfig = printerConfig;
        this.order = order;
        this.orderLines = orderLines;
        this.callback = callback;
    }

    @Override
public final void run() {
        final ReceiptPrinter.PrintCallback callback = this.callback;

        Socket socket = null;
        try {
            socket = new Socket();
            // The ticket is built only after this 5000 ms connect succeeds, so an unreachable
            // printer skips building entirely.
            socket.connect(new InetSocketAddress(this.host, this.port), 5000);
            OutputStream out = socket.getOutputStream();
            out.write(this.buildTicketText());
            out.flush();
            out.close();
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            // Catches every Exception, so runtime errors during ticket building, such as a null
            // order, also reach onError. With a null callback the failure is dropped.
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        } finally {
            if (socket != null) {
                try {
                    // Runs on every path, including a failed connect. A close error is ignored
                    // because the outcome has already been reported.
                    socket.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private byte[] buildTicketText() throws IOException {
        // The ticket uses 48 columns only when the configured width is exactly 80; any other
        // width, or a null config, gives 32.
        int width = 32;
        if (this.printerConfig != null && this.printerConfig.ticketWidth == 80) {
            width = 48;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(new byte[]{});
        buffer.write(new byte[]{});
        buffer.write(new byte[]{});
        buffer.write("===== TICKET CUISINE =====\n".getBytes("CP437"));
        buffer.write(new byte[]{});
        // Each emphasized line is wrapped in writeTextSize and writeFormatReset, so the plain
        // lines that follow print at normal size.
        ReceiptPrinter.writeTextSize(buffer, this.printerConfig);
        buffer.write(("Ticket N\u00b0: " + this.order.toOrderKey() + "\n").getBytes("CP437"));
        ReceiptPrinter.writeFormatReset(buffer);
        buffer.write(("Date: " + this.order.date + " " + this.order.time + "\n").getBytes("CP437"));
        ReceiptPrinter.writeTextSize(buffer, this.printerConfig);
        buffer.write(("Caissier: " + (this.order.cashier == null ? "" : this.order.cashier) + "\n").getBytes("CP437"));
        ReceiptPrinter.writeFormatReset(buffer);
        ReceiptPrinter.writeTextSize(buffer, this.printerConfig);
        // Any other order type, including null, shows as SUR PLACE.
        String typeAffiche = "SUR PLACE";
        if ("LIVRAISON".equals(this.order.orderType)) {
            typeAffiche = "LIVRAISON";
        } else if ("A_EMPORTER".equals(this.order.orderType)) {
            typeAffiche = "A EMPORTER";
        }
        buffer.write(("Type: " + typeAffiche + "\n").getBytes("CP437"));
        ReceiptPrinter.writeFormatReset(buffer);
        // Delivery orders print the name, phone and address, while other types print only the
        // client field. Null values print as empty text.
        if ("LIVRAISON".equals(this.order.orderType)) {
            buffer.write(("Client: " + (this.order.customerName == null ? "" : this.order.customerName) + "\n").getBytes("CP437"));
            buffer.write(("" + (this.order.customerPhone == null ? "" : this.order.customerPhone) + "\n").getBytes("CP437"));
            buffer.write(("Adresse: " + (this.order.customerAddress == null ? "" : this.order.customerAddress) + "\n").getBytes("CP437"));
        } else {
            buffer.write(("Client: " + (this.order.client == null ? "" : this.order.client) + "\n").getBytes("CP437"));
        }
        buffer.write((ReceiptPrinter.buildDashLine(width) + "\n").getBytes("CP437"));
        ReceiptPrinter.writeTextSize(buffer, this.printerConfig);
        buffer.write("QTE   PRODUIT\n".getBytes("CP437"));
        ReceiptPrinter.writeFormatReset(buffer);
        buffer.write((ReceiptPrinter.buildDashLine(width) + "\n").getBytes("CP437"));
        // An empty list still prints the column header and its dash lines.
        Iterator it = this.orderLines.iterator();
        while (it.hasNext()) {
            Tariff line = (Tariff) it.next();
            ReceiptPrinter.writeTextSize(buffer, this.printerConfig);
            buffer.write(String.format(Locale.getDefault(), "", Double.valueOf(line.quantity), line.designation).getBytes("CP437"));
            ReceiptPrinter.writeFormatReset(buffer);
            // A note is printed only when the config is non-null, messages are enabled and the
            // text is not blank; the note itself is printed untrimmed. The global message below
            // uses the same gate.
            if (this.printerConfig != null && this.printerConfig.messagesEnabled && line.note != null && !line.note.trim().isEmpty()) {
                buffer.write(("      Note: " + line.note + "\n").getBytes("CP437"));
            }
        }
        if (this.printerConfig != null && this.printerConfig.messagesEnabled && this.order.globalMessage != null && !this.order.globalMessage.trim().isEmpty()) {
            buffer.write((ReceiptPrinter.buildDashLine(width) + "\n").getBytes("CP437"));
            buffer.write("MESSAGE GLOBAL:\n".getBytes("CP437"));
            buffer.write((this.order.globalMessage + "\n").getBytes("CP437"));
        }
        buffer.write((ReceiptPrinter.buildDashLine(width) + "\n").getBytes("CP437"));
        buffer.write(new byte[]{});
        buffer.write("A PREPARER\n".getBytes("CP437"));
        buffer.write("".getBytes("CP437"));
        buffer.write(new byte[]{});
        buffer.write(new byte[]{});
        buffer.write(new byte[]{});
        return buffer.toByteArray();
    }
}
