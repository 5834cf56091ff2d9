package launcher;

import java.net.InetAddress;

/**
 * An id that stays the same for one machine and user.
 */
public class DeviceIdProvider {
    public static String getDeviceId() {
        String host;
        try {
            // An unknown host name becomes "", so the id still forms from the other three parts.
            host = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            host = "";
        }
        // The | separators keep neighbouring parts from running together.
        return Crypto.hash(host + "|" + System.getProperty("user.name") + "|" + System.getProperty("os.name") + "|" + System.getProperty("os.arch"));
    }
}
