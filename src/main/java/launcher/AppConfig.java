package launcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's constants. Every site host comes from the system property launcher.site, which
 * defaults to the game's site.
 */
public class AppConfig {

    /**
     * Without the launcher.site property, every host list and page below uses the default site.
     */
    private static final String SITE = System.getProperty("launcher.site", "https://project-site.example");

    // Mutable lists: ServerApi.moveToFront puts the host that answered first.
    public static List<String> authUrl = new ArrayList<>(List.of(SITE));
    public static List<String> statusUrl = new ArrayList<>(List.of(SITE));
    public static List<String> filesUrl = new ArrayList<>(List.of(SITE));
    public static List<String> mirrorHosts = new ArrayList<>(List.of(SITE + "/mirror"));

    public static final String authPath = "/auth/do.php";
    public static final String filesPath = "/launcher/files.php";

    // A site reply is successMarker + separator + payload; responseSeparator is a regex.
    public static final String responseSeparator = "<:>";
    public static final String successMarker = "OK";

    // AES key, 16 characters.
    public static final String cryptKey = "k7Qm2Lx9Vp4Rt8Wz";
    public static final String hashSalt = "s4lt-f1les-l1st";

    // The data folder; rootMarker is its name between separators, 12 characters.
    public static final String baseDir = Paths.get(System.getProperty("user.home"), ".gamefiles").toString();
    /**
     * Finds the data folder inside a full path; for example "/home/u/.gamefiles/x" contains
     * "/.gamefiles/" on Unix.
     */
    public static final String rootMarker = File.separator + ".gamefiles" + File.separator;
    public static final Path settingsPath = Paths.get(baseDir, "settings.properties");

    // Pages: 0-1 the password-change view, 2-6 the five settings sections.
    public static final String[] DEFAULT_URLS = {
        SITE + "/pages/password.html", SITE + "/pages/help.html",
        SITE + "/pages/general.html", SITE + "/pages/memory.html", SITE + "/pages/graphics.html",
        SITE + "/pages/notices.html", SITE + "/pages/remove.html"
    };

    static {
        // Runs on first use of the class so the settings and values files have a folder; a failure
        // is only logged.
        try {
            Files.createDirectories(Paths.get(baseDir));
        } catch (IOException e) {
            System.err.println("Не удалось создать папку лаунчера: " + e.getMessage());
        }
    }

    /**
     * Any os.arch containing 64, such as amd64 or aarch64, counts as 64; this picks the memory
     * default and slider range.
     */
    public static int bitness() {
        return System.getProperty("os.arch").contains("64") ? 64 : 32;
    }
}
