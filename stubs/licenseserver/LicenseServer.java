// Stand-in for the remote licence server, which cannot be reached here: it refuses every serial.
package licenseserver;

public final class LicenseServer {
    public static boolean verify(String deviceId, String serial) {
        return false;
    }
}
