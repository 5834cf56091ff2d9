package launcher;

import java.awt.Desktop;
import java.net.URI;

/**
 * Hands a URL to the system browser.
 */
public class Browser {
    /**
     * Falls back to xdg-open where AWT cannot browse; any failure, including a malformed URL, is
     * only logged.
     */
    public static void open(String url) {
        Logger.info("Браузер: " + url);
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                new ProcessBuilder("xdg-open", url).start();
            }
        } catch (Exception e) {
            Logger.error("Не удалось открыть браузер: " + e.getMessage());
        }
    }
}
