/*
 * Prints a period summary of ticket count, sales total and profit on the network receipt printer
 * named in the settings. run opens a blocking socket, so it belongs off the main thread. The whole
 * ticket is built in memory and written in one call, then the outcome goes to the callback as
 * onSuccess or onError with the exception message, and the socket is closed in finally either way.
 */
package app.listeners;

import app.model.AppSettings;
import com.dalmetec.RapportPrintCallback;
import com.dalmetec.ReceiptPrinter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TicketPrintTask implements Runnable {

	public final ReceiptPrinter.PrintCallback callback;
	public final AppSettings settings;
	public final String periodStart;
	public final String periodEnd;
	public final String cashier;
	public final int ticketCount;
	public final double totalSales;
	public final double profit;

	public TicketPrintTask(AppSettings settings, String periodStart, String periodEnd, String cashier,
			int ticketCount, double totalSales, RapportPrintCallback callback) {
		this.settings = settings;
		this.periodStart = periodStart;
		this.periodEnd = periodEnd;
		this.cashier = cashier;
		this.ticketCount = ticketCount;
		this.totalSales = totalSales;
		// profit is not a constructor parameter; it is fixed at 0.0, so the Benefice line prints
		// 0.00.
		this.profit = 0.0;
		this.callback = callback;
	}

	@Override
	public void run() {
		Socket socket = null;
		try {
			socket = new Socket();
			// Connection attempts give up after 5000 ms; a timeout or unreachable host throws and
			// ends in onError.
			socket.connect(new InetSocketAddress(settings.printerIp, settings.printerPort), 5000);

			OutputStream out = socket.getOutputStream();
			// An 80 mm ticket gets 48 columns and every other width 32, for example 58 gives 32.
			int paperWidth = settings.ticketWidth == 80 ? 48 : 32;

			ByteArrayOutputStream content = new ByteArrayOutputStream();
			content.write(new byte[] {});
			content.write(new byte[] {});
			content.write(new byte[] {});
			content.write("TICKET JOURNAL\n".getBytes("CP437"));
			content.write(new byte[] {});
			content.write(new byte[] {});

			if (settings.restaurantName != null) {
				content.write(new byte[] {});
				content.write((settings.restaurantName + "\n").getBytes("CP437"));
				content.write(new byte[] {});
			}

			content.write((ReceiptPrinter.buildDashLine(paperWidth) + "\n").getBytes("CP437"));
			content.write(("Periode: " + periodStart + "" + periodEnd + "\n").getBytes("CP437"));
			content.write(("Caissier: " + cashier + "\n").getBytes("CP437"));
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
			content.write(("Date: " + sdf.format(new Date()) + "\n").getBytes("CP437"));
			content.write((ReceiptPrinter.buildDashLine(paperWidth) + "\n").getBytes("CP437"));
			content.write(("Nombre de tickets: " + ticketCount + "\n").getBytes("CP437"));
			// A null or blank currency prints as an empty suffix after the amount.
			String currency = settings.getCurrency() != null && !settings.getCurrency().trim().isEmpty()
					? settings.getCurrency() : "";
			// Formatting uses the device locale, so a French locale prints 12,50 rather than
			// 12.50.
			content.write(String.format(Locale.getDefault(), "Total ventes: %.2f %s\n", totalSales, currency).getBytes("CP437"));
			content.write(String.format(Locale.getDefault(), "Benefice: %.2f %s\n", profit, currency).getBytes("CP437"));
			content.write((ReceiptPrinter.buildDashLine(paperWidth) + "\n").getBytes("CP437"));

			content.write(new byte[] {});
			if (settings.thankYouMessage != null) {
				content.write((settings.thankYouMessage + "\n").getBytes("CP437"));
			}
			content.write(new byte[] {});
			content.write(new byte[] {});
			content.write(new byte[] {});
			out.write(content.toByteArray());
			out.flush();
			out.close();

			if (callback != null) {
				callback.onSuccess();
			}
		} catch (Exception e) {
			if (callback != null) {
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
	}
}
