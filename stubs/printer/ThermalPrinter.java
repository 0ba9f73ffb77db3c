// Stand-in for a network receipt/kitchen printer: a TCP listener on 127.0.0.1 that stores every byte it receives.
package printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public final class ThermalPrinter implements AutoCloseable {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int jobs;

    public ThermalPrinter() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "thermal-printer");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    synchronized (this) {
                        received.write(buffer, 0, n);
                    }
                }
                synchronized (this) {
                    jobs++;
                    notifyAll();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Waits up to timeoutMillis until at least count print jobs (connections) have ended. */
    public synchronized boolean awaitJobs(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (jobs < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return jobs >= count;
    }

    public synchronized int jobs() {
        return jobs;
    }

    public synchronized byte[] bytes() {
        return received.toByteArray();
    }

    /** What was received, read in the printers' code page. */
    public synchronized String text() {
        return new String(received.toByteArray(), Charset.forName("CP437"));
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** Run as a printer for the app: listens on the port given (9100 if none) and prints each job it receives. */
    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 9100)) {
            while (true) {
                try (Socket socket = server.accept()) {
                    System.out.println(new String(socket.getInputStream().readAllBytes(), Charset.forName("CP437")));
                }
            }
        }
    }
}
