/*
 * Launches the selected server's game client. run hides the panels behind the glass pane, then
 * does all network, file and native work on a new thread, posting each Swing change to the event
 * thread. That thread resets the client folder when the server version changed and checks local
 * files against a signed file list. Missing or mismatched files go to downloadThenRun, which
 * fetches them and schedules run again, so the whole check repeats. Once every file matches, it
 * asks the auth service to allow play, prepares bundled Java and a native library, starts the
 * client, reports its process id and exits the launcher. The busy flag, shared by run, switchView
 * and downloadThenRun, makes a second run return while a launch is in progress.
 */
package launcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class StatusWorker implements Runnable {
    JFrame frame;
    /**
     * Set by run before the worker thread starts; cleared by switchView and by downloadThenRun
     * before it reschedules run. It is volatile because worker threads write it while the event
     * thread reads it.
     */
    private volatile boolean busy;

    public StatusWorker(JFrame frame) {
        this.frame = frame;
    }

    /**
     * Both paths are made absolute and normalized first, so ".." segments in a listed name
     * collapse before the test. Path.startsWith compares whole name elements, so a sibling folder
     * whose name only begins with the base name does not count as inside.
     */
    private static boolean isInsideGameDir(Path filePath) {
        Path base = Paths.get(AppConfig.baseDir).toAbsolutePath().normalize();
        return filePath.toAbsolutePath().normalize().startsWith(base);
    }

    private void setStatus(String message) {
        // Posted to the event thread because every caller runs on a worker thread.
        SwingUtilities.invokeLater(() -> Main.glassPane.statusLabel.setText(message));
    }

    private void switchView(boolean isGameOn) {
        // Cleared at once on the calling thread, so a new run is accepted even before the queued
        // view change has run. With true, the glass pane is hidden and the start, login and
        // account panels come back; with false, only the glass pane is shown.
        this.busy = false;
        SwingUtilities.invokeLater(() -> {
            if (isGameOn) {
                Main.glassPane.setVisible(false);
                Main.startPanel.setVisible(true);
                Main.loginPanel.setVisible(true);
                Main.accountPanel.setVisible(true);
                Main.backgroundPanel.revalidate();
                Main.backgroundPanel.repaint();
            } else {
                Main.glassPane.setVisible(true);
            }
        });
    }

    @Override
    public void run() {
        Logger.info("Шаг 10.5");
        // Re-entry guard: a call made while a launch is in progress returns with no effect.
        if (this.busy) {
            return;
        }
        this.busy = true;
        // These Swing calls run directly, not through invokeLater, so run must be called on the
        // event thread; downloadThenRun schedules it there.
        Main.loginPanel.setVisible(false);
        Main.startPanel.setVisible(false);
        Main.accountPanel.setVisible(false);
        Main.glassPane.setVisible(true);
        Main.backgroundPanel.revalidate();
        Main.backgroundPanel.repaint();
        new Thread(() -> {
            setStatus("Проверка Версии Игры...");
            // With nothing selected, index 0 is used, so the server list must hold at least one
            // entry.
            if (Main.state.getSelected() == null) Main.state.selectedServer = 0;
            ServerEntry currentServer = Main.state.servers.get(Main.state.selectedServer);
            String oldVersion = Main.state.clientVersions.get(Main.state.selectedServer);
            // A null server version skips this step. Take a stored "1.0" and a server "1.1": "1.1"
            // is stored and saved, and the server folder is wiped and recreated. Every listed file
            // under it then counts as missing below.
            if (currentServer.version != null && !currentServer.version.equals(oldVersion)) {
                Main.state.clientVersions.set(Main.state.selectedServer, currentServer.version);
                Main.state.save();
                Path serverDir = Paths.get(AppConfig.baseDir, currentServer.folder);
                if (Files.exists(serverDir)) {
                    try {
                        // If the recursive delete throws, forceDelete is tried instead; the folder
                        // is then recreated only if it is gone.
                        FileOps.deleteDirectory(serverDir);
                    } catch (Exception e) {
                        FileOps.forceDelete(serverDir);
                    }
                }
                if (!Files.exists(serverDir)) {
                    try {
                        Files.createDirectories(serverDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Logger.info("Шаг 10");
            setStatus("Получение информации о серверах...");
            // Asks for the file list of this server's folder at the JVM bitness. All spaces are
            // stripped from the reply before it is split.
            String fileListReply = ServerApi.sendRequest(AppConfig.filesUrl, AppConfig.filesPath, new String[]{"folder1", "java"}, new String[]{currentServer.folder, String.valueOf(AppConfig.bitness())}, false).replace(" ", "");
            // Part 0 is the list itself. Characters 5 to 12 of part 1 go into the hash input, and
            // the text from index 13 on must equal the result, ignoring case.
            String[] fileListParts = fileListReply.split("!");
            String fileList = "";
            // the file list is accepted only when its signature matches
            if (fileListParts != null && fileListParts.length > 1 && fileListParts[1].substring(13).toUpperCase().equals(Crypto.hash(Crypto.hash(AppConfig.hashSalt) + fileListParts[0] + fileListParts[1].substring(5, 13)).toUpperCase())) {
                fileList = fileListParts[0];
            }
            // An empty reply or a failed signature leaves fileList empty, so the panels come back
            // and the launch stops.
            if (fileList == "") {
                switchView(true);
                Main.showMessageLater("Нет соеденения с сайтом...");
                Logger.info("Шаг 10 Нет соеденения с сайтом...");
                return;
            }
            // Both shared lists are rebuilt on every pass, because run repeats after each
            // download.
            FileOps.pendingDownloads.clear();
            FileOps.expectedFiles.clear();
            // Entries are separated by '|' and each one reads name=hash=size, and blank entries
            // are skipped. For example, "mods/a.jar=ab12=2048" yields name mods/a.jar, expected
            // hash ab12 and size 2048.
            String[] fileEntries = fileList.split("\\|");
            for (int i = 0; i < fileEntries.length; i++) {
                String entry = fileEntries[i];
                if (!entry.trim().isEmpty()) {
                    String[] parts = entry.split("=");
                    String fileName = parts[0].replace("\\", "/");
                    Path filePath = Paths.get(AppConfig.baseDir, fileName);
                    String filePathStr = filePath.toString();
                    // Any path containing nrt.dll is kept in state for the native library check
                    // further down, not checked here.
                    if (filePathStr.toLowerCase().contains("nrt.dll")) {
                        Main.state.nativeLibInfo = parts;
                    } else {
                        // Entries that resolve outside the base directory are dropped; they are
                        // neither tracked nor downloaded.
                        if (!isInsideGameDir(filePath)) {
                            continue;
                        }
                        // Later, this string is looked up against the absolute path strings of
                        // files found on disk.
                        FileOps.expectedFiles.add(filePathStr);
                        if (Files.exists(filePath)) {
                            // options.txt is never hash-checked, so the player's settings survive.
                            // Any other file with a different hash is deleted and queued with its
                            // listed size.
                            if (!filePathStr.endsWith("options.txt") && !Crypto.fileHash(filePathStr).equals(parts[1])) {
                                try {
                                    Files.delete(filePath);
                                    FileOps.pendingDownloads.add(new DownloadEntry(parts[0], Long.parseLong(parts[2])));
                                } catch (IOException e) {
                                    Logger.info("Шаг 10.001 фаил занят другим процессом");
                                    switchView(true);
                                    Main.showMessageLater("фаил занят другим процессом");
                                    return;
                                }
                            }
                        } else {
                            FileOps.pendingDownloads.add(new DownloadEntry(parts[0], Long.parseLong(parts[2])));
                        }
                    }
                }
            }
            // Any queued file defers the rest. downloadThenRun fetches the queue and re-runs run,
            // which rebuilds the list and passes this point once every file matches.
            if (FileOps.pendingDownloads.size() > 0) {
                Logger.info("Шаг 11...");
                setStatus("Подготовка к обновлению...");
                downloadThenRun(FileOps.pendingDownloads);
                return;
            }
            UnsafeNativeMethods.initialize();
            Logger.info("Шаг 13.0...");
            setStatus("Проверка на голосавание...");
            String voteData = "";
            // The native query uses the current clientArgs. A failure is only logged, so voteData
            // stays empty and the launch goes on.
            try (LibDll dll = new LibDll()) {
                Logger.info("Шаг 13.0...1");
                voteData = dll.query(Main.state.clientArgs);
                Logger.info("Шаг 13.0...10");
            } catch (Exception e) {
                Logger.error("Ошибка при работе с нативным модулем: " + e.getMessage());
            }
            setStatus("Проверка Языковой панели...");
            Logger.info("Шаг 13...");
            // Only top-level regular files of these four subfolders are scanned; their subfolders
            // are not.
            String[] subDirs = {"bin", "mods", "coremods", "texturepacks"};
            long clientSize = 0;
            String extraFiles = "";
            for (String subDir : subDirs) {
                Path path = Paths.get(AppConfig.baseDir, currentServer.folder, subDir);
                if (Files.exists(path) && Files.isDirectory(path)) {
                    try (Stream<Path> stream = Files.list(path)) {
                        Path[] files = stream.filter(p -> Files.isRegularFile(p)).toArray(Path[]::new);
                        for (Path p2 : files) {
                            // Every file's size adds to clientSize, listed or not; the total goes
                            // into the report sent after launch.
                            clientSize += Files.size(p2);
                            String absolutePath = p2.toAbsolutePath().toString();
                            // files not in the server list are reported
                            if (FileOps.expectedFiles.indexOf(absolutePath) != -1) continue;
                            // Each unlisted file is cut down to the part after rootMarker and
                            // appended with a trailing '-'. A file whose path lacks the marker is
                            // left out.
                            int rootIndex = absolutePath.indexOf(AppConfig.rootMarker);
                            if (rootIndex == -1) continue;
                            String relativePath = absolutePath.substring(rootIndex + AppConfig.rootMarker.length());
                            extraFiles += relativePath + "-";
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Files in mods/rei_minimap are reported by bare name, appended right after
            // "modsrei_minimap". Names with no dot, or ending in .txt or .points, are skipped.
            Path[] minimapFiles = null;
            Path minimapDir = Paths.get(AppConfig.baseDir, currentServer.folder, "mods", "rei_minimap");
            if (minimapDir != null && Files.exists(minimapDir)) {
                try (Stream<Path> stream = Files.list(minimapDir)) {
                    minimapFiles = stream.filter(p -> Files.isRegularFile(p)).toArray(Path[]::new);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (minimapFiles != null) {
                for (Path p : minimapFiles) {
                    String fileName = p.getFileName().toString();
                    int lastDotIndex = fileName.lastIndexOf('.');
                    if (lastDotIndex == -1) continue;
                    String extension = fileName.substring(lastDotIndex + 1);
                    if (extension.equals("txt") || extension.equals("points")) continue;
                    extraFiles += "modsrei_minimap" + fileName + "-";
                }
            }
            // Only a stored password of exactly 64 characters gets the device id and a fixed
            // suffix appended, each joined with "---"; any other value is sent as stored.
            String password = AccountStore.getPassword(Main.selectedItem);
            if (password != null && password.length() == 64) {
                String deviceId = DeviceIdProvider.getDeviceId();
                password = password + "---" + deviceId + "---000000";
            }
            // Fields are joined with "&&" in fixed order: account, password, extra files, a
            // literal 1, vote data, memory (custom if set, else the default), host and port. The
            // whole string is encrypted with cryptKey.
            String launchRequest = Crypto.encrypt(Main.selectedItem + "&&" + password + "&&" + extraFiles + "&&1&&" + voteData + "&&" + (!Main.state.memory.isEmpty() ? Main.state.memory : Main.state.defaultMemory) + "&&" + currentServer.host + "&&" + currentServer.port, AppConfig.cryptKey);
            String launchReply = ServerApi.sendRequest(AppConfig.authUrl, AppConfig.authPath, new String[]{"strdata4"}, new String[]{launchRequest}, true);
            if (launchReply != null && !launchReply.isEmpty()) {
                launchReply = launchReply.trim();
            }
            // The known plain-text replies are checked here, before any decryption is tried.
            if (launchReply == null || "".equals(launchReply)) {
                switchView(true);
                Main.showMessageLater("Нет соеденения с сайтом...");
                Logger.info("Шаг 13.1.1.1.1 Нет соеденения с сайтом...");
                return;
            }
            if ("faillocation".equals(launchReply)) {
                switchView(true);
                Main.showMessageLater("Вы зашли не с того места... Усиленная авторизация");
                Logger.info("Шаг 13.1.1.2.1 Вы зашли не с того места...");
                return;
            }
            if ("failsend".equals(launchReply)) {
                switchView(true);
                Main.showMessageLater("Игровой сервер не доступен...");
                Logger.info("Шаг 13.1.1.2.1 Игровой сервер не доступен...");
                return;
            }
            // A reply starting with *Ban* carries the ban's end time. This path shows the message
            // through showMessage and does not call switchView.
            if (launchReply.startsWith("*Ban*")) {
                String banResponse = launchReply.replace("*Ban*", "").trim();
                Logger.info("Забанен....");
                // the glass pane goes, so the info panel's button can be clicked
                SwingUtilities.invokeLater(() -> Main.glassPane.setVisible(false));
                Main.showMessage(banEnd(banResponse));
                return;
            }
            // Any other reply is decoded, decrypted and split on '$'. Part 0 becomes the launch
            // options and part 1 the session data.
            String decrypted = Crypto.decrypt(FileOps.decodeResponse(launchReply), AppConfig.cryptKey);
            String[] data = decrypted.split("\\$");
            // A reply with fewer than two parts, or a part 0 exactly 21 characters long, is taken
            // as an outdated launcher.
            if (data.length < 2 || data[0].length() == 21) {
                switchView(true);
                Main.showMessageLater("Обновите Лаунчер код 55, Скачайте с сайта!");
                Logger.error("Error-75 Обновите лаунчер");
                return;
            }
            String options = data[0];
            Main.state.sessionData = data[1];
            Path dir = Paths.get(AppConfig.baseDir, "java");
            FileOps.prepareDirectory(dir);
            Logger.info("Шаг 13.0.16...");
            Logger.info("Шаг 13.0.16...");
            // The Java folder's size sums every regular file in it except nrt.dll; a file whose
            // size can't be read is skipped.
            long javaSize = 0;

            if (Files.exists(dir)) {
                try (Stream<Path> stream = Files.walk(dir)) {
                    // A one-element array holds the running total, because the lambda cannot
                    // assign to a local variable.
                    long[] size = new long[1];
                    stream.filter(Files::isRegularFile).forEach(p -> {
                        if (!p.getFileName().toString().equalsIgnoreCase("nrt.dll")) {
                            long fileSize;
                            try {
                                fileSize = Files.size(p);
                            } catch (IOException e) {
                                return;
                            }
                            size[0] += fileSize;
                        }
                    });

                    javaSize = size[0];
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Logger.info("Шаг 13.0.17... " + AppConfig.bitness() + " " + javaSize + " ");

            // the bundled java is unpacked again when its total size differs from the expected one
            if (AppConfig.bitness() == 32 && 116155653 != javaSize) {
                try {
                    Logger.info("Шаг 13.0.17.0.4 (Встроенная распаковка Java32)");
                    Path javaPath32 = Paths.get(AppConfig.baseDir, "java32.zip");
                    FileOps.unzip(javaPath32, dir);
                    Logger.info("Шаг 13.0.17.0.5");
                } catch (Exception e) {
                    switchView(true);
                    Main.showMessageLater("не смог распаковать JAVA32");
                    Logger.error("Error-6, не смог распаковать JAVA32 -> " + javaSize + " " + e.toString());
                    return;
                }
            } else if (AppConfig.bitness() == 64 && 124270560 != javaSize) {
                try {
                    Logger.info("Шаг 13.0.17.1.4 (Встроенная распаковка Java64)");
                    Path javaPath64 = Paths.get(AppConfig.baseDir, "java64.zip");
                    FileOps.unzip(javaPath64, dir);
                    Logger.info("Шаг 13.0.17.1.5 ");
                } catch (Exception e) {
                    switchView(true);
                    Main.showMessageLater("не смог распаковать JAVA64");
                    Logger.error("Error-6, не смог распаковать JAVA64 -> " + javaSize + " " + e.toString());
                    return;
                }
            }
            setStatus("Обновление Ява Клиента...");
            // nativeLibInfo holds the name, hash and size from the list entry, and the library's
            // local path is fixed under the bitness-specific Java bin folder. If the file is
            // missing, or its hash differs (then it is deleted after a half-second pause), it is
            // downloaded and run starts over.
            if (Main.state.nativeLibInfo != null) {
                try {
                    String name = Main.state.nativeLibInfo[0];
                    String hash = Main.state.nativeLibInfo[1];
                    long size = Long.parseLong(Main.state.nativeLibInfo[2]);
                    DownloadEntry nativeLib = new DownloadEntry(name, size, hash);
                    nativeLib.setTargetPath("/launcher/java" + AppConfig.bitness() + "/bin/nrt.dll");
                    String filepath = nativeLib.getLocalPath();
                    Path nativeLibPath = Paths.get(filepath);
                    if (!Files.exists(nativeLibPath)) {
                        setStatus("Подготовка к обновлению...");
                        downloadThenRun(Arrays.asList(nativeLib));
                        return;
                    }
                    if (!Crypto.fileHash(filepath).equals(nativeLib.getHash())) {
                        Files.delete(nativeLibPath);
                        Thread.sleep(500L);
                        setStatus("Подготовка к обновлению...");
                        downloadThenRun(Arrays.asList(nativeLib));
                        return;
                    }
                } catch (Exception e) {
                    Logger.error("error update java code 109090->" + e.getMessage());
                    switchView(true);
                    Main.showMessageLater("update java code 109090");
                    return;
                }
            }
            setStatus("Запуск Клиента...");
            Logger.info("Шаг 15");
            String hw = "";
            try (LibDll dll = new LibDll()) {
                // A second native query runs with "#" appended to the args. Its result, placed
                // after the server's options, becomes the clientArgs used to start the client.
                hw = dll.query(Main.state.clientArgs + "#");
            } catch (Exception e) {
                Logger.error("Ошибка при работе с нативным модулем: " + e.getMessage());
            }
            Main.state.clientArgs = options + hw;
            Logger.info("Шаг 16");
            try {
                FileOps.prepareClient(currentServer);
                Process client = FileOps.launchClient(currentServer);
                long pid = FileOps.getProcessId(client);
                // Report fields are joined with '&': account, process id, clientSize, an empty
                // field and the server name.
                String report = Crypto.encrypt(Main.selectedItem + "&" + pid + "&" + clientSize + "&" + "" + "&" + currentServer.name, AppConfig.cryptKey);
                String reportReply = "";
                int attempt = 0;
                // The report is sent at most twice and stops at the first "ok". Any other result
                // kills the client and restores the panels; if killing it throws, the launcher
                // exits.
                while (attempt++ < 2) {
                    reportReply = ServerApi.sendRequest(AppConfig.authUrl, AppConfig.authPath, new String[]{"strdata5"}, new String[]{report}, true).trim();
                    if ("ok".equals(reportReply)) {
                        break;
                    }
                }
                if (!"ok".equals(reportReply) || reportReply.isEmpty()) {
                    Logger.info("Шаг 16.1.0");
                    try {
                        if (client != null && client.isAlive()) {
                            client.destroyForcibly();
                        }
                    } catch (Exception e) {
                        Logger.error("Error-70085, java не завершена. ");
                        System.exit(0);
                        return;
                    }
                    switchView(true);
                    Main.showMessageLater("Нет соеденения с сайтом...");
                    return;
                }
                try {
                    // A short pause gives the client time to start before its window is looked
                    // for.
                    Thread.sleep(1500L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Only on Windows, the client's window title is polled every 50 ms for up to 1201
                // checks, about a minute, until it holds one of the known markers. After a
                // timeout, the last title seen, if any, still triggers activation.
                if (System.getProperty("os.name").toLowerCase().contains("win")) {
                    int t = 0;
                    String windowText = null;
                    while (true) {
                        try {
                            // wait until the client window shows up, at most 1200 checks
                            while (t++ <= 1200) {
                                Thread.sleep(50L);
                                try {
                                    windowText = UnsafeNativeMethods.getWindowTitle(pid);
                                    if (windowText != null) {
                                        windowText = windowText.toLowerCase();
                                    }
                                    if (windowText.indexOf("1.7.10") != -1 || windowText.indexOf("1.7.2") != -1 || windowText.indexOf("lavacraft") != -1) {
                                        break;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                            Logger.error("Ошибка при работе с User32 API: " + e.getMessage());
                            // The outer loop repeats only when an exception escapes the inner
                            // loop; t keeps its count across repeats, so the polling budget is not
                            // reset.
                            continue;
                        }
                        if (windowText != null) {
                            UnsafeNativeMethods.activateWindow(pid);
                        }
                        break;
                    }
                }
                // After a successful report the launcher process ends, whether or not the client
                // window was found.
                System.exit(0);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reached only when preparing, starting or reporting the client throws IOException or
            // InterruptedException; the panels are then restored.
            switchView(true);
            return;
        }).start();
    }

    /**
     * Fetches the files on a thread of its own, then starts play again on the event thread; a file
     * that no mirror serves ends play with a message instead.
     */
    private void downloadThenRun(List<DownloadEntry> files) {
        new Thread(() -> {
            // A failed download restores the panels and shows a message instead of rerunning.
            if (!ServerApi.downloadFiles(Main.glassPane, files)) {
                switchView(true);
                Main.showMessageLater("Не удалось скачать файлы игры...");
                return;
            }
            // busy is cleared first so the guard at the top of run lets the rescheduled call
            // through. run goes through invokeLater because it touches Swing directly.
            busy = false;
            SwingUtilities.invokeLater(this::run);
        }).start();
    }

    /**
     * The ban's end, which the site gives in its own zone, in local time.
     */
    public static String banEnd(String banResponse) {
        try {
            // Expects hours:minutes, then day-month-year, then GMT and an offset such as +03:00,
            // parsed with a root locale.
            java.time.format.DateTimeFormatter originalFormatter = java.time.format.DateTimeFormatter.ofPattern("HH:mm dd-MM-yyyy 'GMT'XXX", java.util.Locale.ROOT);
            java.time.ZonedDateTime parsedDate = java.time.ZonedDateTime.parse(banResponse, originalFormatter);
            // The same instant is moved to the system zone and shown as "yyyy-MM-dd HH:mm:ss"
            // after a fixed prefix.
            java.time.ZonedDateTime localDate = parsedDate.withZoneSameInstant(java.time.ZoneId.systemDefault());
            java.time.format.DateTimeFormatter newFormatter = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            banResponse = "ДО " + localDate.format(newFormatter);
        } catch (Exception e) {
            // If parsing fails, the site's text is returned unchanged; only an empty one is
            // replaced with a fixed hint.
            if (banResponse.isEmpty()) {
                banResponse = "Перезаидите чтобы узнать Время бана.";
            }
        }
        return banResponse;
    }
}
