package launcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileOps {

    // Files of the current server's list that are missing or changed, and the local paths of all of them.
    public static List<DownloadEntry> pendingDownloads = new ArrayList<>();
    public static List<String> expectedFiles = new ArrayList<>();

    private static final Path VALUES = Paths.get(AppConfig.baseDir, "values.properties");

    /**
     * Returns the value kept under name, or name itself when none is kept.
     */
    public static String readValue(String name) {
        // A missing or unreadable file gives empty properties, so the name itself comes back.
        return loadValues().getProperty(name, name);
    }

    /**
     * Reads, sets and rewrites the whole file; if the write fails it is only logged and the value
     * is not kept.
     */
    public static void writeValue(long key, String value) {
        Properties values = loadValues();
        values.setProperty(String.valueOf(key), value);
        try (BufferedWriter writer = Files.newBufferedWriter(VALUES, StandardCharsets.UTF_8)) {
            values.store(writer, null);
        } catch (IOException e) {
            Logger.error("Не удалось сохранить значение: " + e.getMessage());
        }
    }

    private static Properties loadValues() {
        Properties values = new Properties();
        if (Files.exists(VALUES)) {
            try (BufferedReader reader = Files.newBufferedReader(VALUES, StandardCharsets.UTF_8)) {
                values.load(reader);
            } catch (IOException e) {
                Logger.error("Не удалось прочитать значения: " + e.getMessage());
            }
        }
        return values;
    }

    /**
     * Throws on the first path that cannot be deleted and leaves the rest in place.
     */
    public static void deleteDirectory(Path dir) throws IOException {
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order deletes children before their parents, because a folder must be empty
            // before it can be deleted.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toArray(Path[]::new)) {
                Files.delete(path);
            }
        }
    }

    /**
     * Deletes what can be deleted and leaves the rest to be deleted when the launcher exits.
     */
    public static void forceDelete(Path dir) {
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> {
                // A file that cannot be deleted now, for example one still in use, is marked for
                // removal when the JVM exits.
                if (!path.toFile().delete()) {
                    path.toFile().deleteOnExit();
                }
            });
        } catch (IOException e) {
            Logger.error("Не удалось удалить " + dir + ": " + e.getMessage());
        }
    }

    /**
     * Creates parents as needed; a failure is only logged, so later writes into dir may fail.
     */
    public static void prepareDirectory(Path dir) {
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            Logger.error("Не удалось создать " + dir + ": " + e.getMessage());
        }
    }

    /**
     * Unpacks zip into dir; files under a bin folder are made executable.
     */
    public static void unzip(Path zip, Path dir) throws IOException {
        Path root = dir.toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                Path target = root.resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                // Any path containing bin/ counts, such as java/bin/java or a/bin/b/c.
                if (root.relativize(target).toString().replace('\\', '/').contains("bin/")) {
                    target.toFile().setExecutable(true);
                }
            }
        }
    }

    /**
     * The launch reply comes as URL-safe Base64 without padding; this gives the plain Base64 that
     * Crypto.decrypt takes.
     */
    public static String decodeResponse(String response) {
        // Maps the URL-safe alphabet back: '-' to '+' and '_' to '/'.
        String base64 = response.trim().replace('-', '+').replace('_', '/');
        // Pads to a multiple of 4; for example a length of 10 gets "==", 11 gets "=", and 12 gets
        // none.
        return base64 + "===".substring(0, (4 - base64.length() % 4) % 4);
    }

    public static void prepareClient(ServerEntry server) throws IOException, InterruptedException {
        Files.createDirectories(Paths.get(AppConfig.baseDir, server.folder));
    }

    /**
     * Starts the bundled Java in the server's folder with Main.state.clientArgs.
     */
    public static Process launchClient(ServerEntry server) throws IOException {
        boolean windows = System.getProperty("os.name").toLowerCase().contains("win");
        List<String> command = new ArrayList<>();
        // javaw.exe on Windows starts without a console window.
        command.add(Paths.get(AppConfig.baseDir, "java", "bin", windows ? "javaw.exe" : "java").toString());
        // Splits on runs of whitespace, so an argument cannot contain spaces; an empty clientArgs
        // splits to one empty string, which is skipped.
        for (String arg : Main.state.clientArgs.trim().split("\\s+")) {
            if (!arg.isEmpty()) {
                command.add(arg);
            }
        }
        Logger.info("Запуск клиента: " + command);
        // Runs in the server's folder and shares the launcher's console streams.
        return new ProcessBuilder(command).directory(Paths.get(AppConfig.baseDir, server.folder).toFile()).inheritIO().start();
    }

    public static long getProcessId(Process process) {
        return process.pid();
    }
}
